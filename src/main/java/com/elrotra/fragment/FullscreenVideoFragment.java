/*
 * Plays one video full-screen in a SurfaceView drawn above the window, and closes when the view is
 * tapped. onCreateView reads the path from the arguments and passes it to playVideo. playVideo
 * replaces any running VideoPlayer and starts playback either when the surface is created or at
 * once if the surface already exists. Closing, by tap or through the player listener, stops the
 * player before asking MainScene to close the view.
 */
package com.elrotra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elrotra.Resource;
import com.elrotra.activity.MainScene;
import com.elrotra.player.VideoPlayer;

public class FullscreenVideoFragment extends Fragment implements VideoPlayer.PlayerListener {
    private View rootView;
    private SurfaceView  surfaceView;
    private SurfaceHolder surfaceHolder;
    private VideoPlayer player;
    private String videoPath;
    
    /*是否可以播放*/ 
	private boolean surfaceReady=false; 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(Resource.Layout.fullscreen_video, container,false);			
		Bundle bundle=getArguments();
		// This local shadows the field and falls back to an empty path when no arguments were
		// given; playVideo copies it into the field.
		String videoPath=bundle!=null?bundle.getString("videoPath"):"";		
		surfaceView=(SurfaceView)rootView.findViewById(Resource.Id.full_videoView);		
		 // 设置此SurfaceView放置在媒体层  
		surfaceView.setZOrderMediaOverlay(true);                                                               
        // 设置此SurfaceView放置在顶层  
        surfaceView.setZOrderOnTop(true);     
        surfaceView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//关闭显示
				onCloseRequested();
			}        	
        });
        
        //播放视频
        playVideo(videoPath);
		
		return rootView;
	}
	
	
	/**播放视频*/
	public void playVideo(String videoPath){
		this.videoPath=videoPath;
		// The previous player is stopped before a new one is created, so the field refers to at
		// most one VideoPlayer at a time.
		releasePlayer();//清理插件	
		player = new VideoPlayer(this); 
		
		surfaceHolder = surfaceView.getHolder();  
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
		surfaceHolder.setKeepScreenOn(true);  
		
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {        	         
            @Override  
            // 销毁时执行 
            public void surfaceDestroyed(SurfaceHolder holder) {  
            	System.out.println("surfaceDestroyed");
            }  
            @Override  
            public void surfaceCreated(SurfaceHolder holder) {  
            	System.out.println("开始播放2");
            	surfaceReady=true;//加锁
            	// The callback reads the fields player and videoPath when the surface appears, so
            	// it plays whatever playVideo stored last, not the values current when the
            	// callback was registered.
            	player.setDisplay(surfaceHolder);       
            	//开始播放无提示显示，但是在预播放需要显示
            	player.play(FullscreenVideoFragment.this.videoPath,1);          	
            }              
            @Override  
            public void surfaceChanged(SurfaceHolder holder, int format,  
                    int width, int height) {  
                System.out.println("surfaceChanged");  
            }        	
        });   
         
        // After the surface exists, a later call starts playback here instead of waiting for the
        // callback.
        if(surfaceReady){
        	player.setDisplay(surfaceHolder);       
        	//开始播放无提示显示，但是在预播放需要显示
        	player.play(this.videoPath,1);
        }	
            
	}

	public void releasePlayer(){
		if(player!=null){
			try {
				// player is cleared only when stop returns normally; if stop throws, the exception
				// is logged and the reference stays set.
				player.stop(); 
				player=null;
			} catch (Exception e) {
				//屏蔽此异常
				System.out.println("录制视频播放停止异常");
			}
		}
				
	}
	
	@Override
	public void onCloseRequested(){					
		releasePlayer();//清理插件		
		/*节点关闭视图*/
    	if(getActivity()!=null){ 
    		((MainScene)getActivity()).closeFullscreenVideo();
    	}		
	}


	
}
