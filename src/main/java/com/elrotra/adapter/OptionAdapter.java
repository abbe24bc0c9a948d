/*
 * Lists the answer options of one question and records the user's choice as rows are tapped. The
 * question type given to the constructor picks the row layout and the click behaviour: types 1 and
 * 3 act as single choice, setting selected on every item and storing selectedPosition, while type
 * 2 toggles positions in the sorted checkedPositions list. Each bind writes the current position
 * into the row's holder and links the option to that holder, so the click listener and the
 * single-choice loop can reach the row now showing an item. After lock() is called, taps change
 * nothing, and callers read the answer through getSelectedPosition or getCheckedPositions.
 */
package com.elrotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotra.Resource;
import com.elrotra.vo.QuestionOption;

import java.util.ArrayList;
import java.util.Collections;

public class OptionAdapter extends BaseAdapter {

    // 题目类型（单选、多选、是非）用于决定加载option的方式
    private int optionType;
    // 选项表
    private ArrayList<QuestionOption> items;
    private LayoutInflater inflater;

    // 单选题保存用户选择的选项
    // 单选题默认不选项为-1
    private int selectedPosition = -1;

    // 是否锁定操作
    private Boolean locked = false;

    // 多选题，选中的选项集合
    private ArrayList<Integer> checkedPositions = new ArrayList();

    private int initialPosition = -1;

    // 最近一次getView的位置
    private int lastClickPosition;

    /**
     * questionType must be 1, 2 or 3, because getView inflates a row only for those values and for
     * any other value has no view to tag.
     */
    public OptionAdapter(Context context, ArrayList<QuestionOption> items,
                         int questionType) {
        this.items = items;
        this.optionType = questionType;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder = null;
        final QuestionOption option = items.get(position);
        System.out.println("点击的position：" + position);
        // This holds the position of the last bind, not of the last click, since it is written on
        // every getView call.
        lastClickPosition = position;
        if (convertView == null) {
            holder = new OptionViewHolder();
            // 加载不同的option布局
            switch (optionType) {
                // 单选题
                case 1:
                    convertView = inflater.inflate(Resource.Layout.radio_option, null);
                    holder.nameText = (TextView) convertView.findViewById(Resource.Id.optionName);
                    holder.contentText = (TextView) convertView.findViewById(Resource.Id.optionContent);
                    // 设置选择图标
                    holder.selectedIcon = (ImageView) convertView.findViewById(Resource.Id.radioSelected);
                    break;
                case 2:
                    convertView = inflater.inflate(Resource.Layout.check_option, null);
                    holder.nameText = (TextView) convertView.findViewById(Resource.Id.checkName);
                    holder.contentText = (TextView) convertView.findViewById(Resource.Id.checkContent);
                    holder.selectedIcon = (ImageView) convertView.findViewById(Resource.Id.checkSelected);
                    break;
                case 3:
                    convertView = inflater.inflate(Resource.Layout.bool_option, null);
                    holder.nameText = (TextView) convertView.findViewById(Resource.Id.boolName);
                    holder.selectedIcon = (ImageView) convertView.findViewById(Resource.Id.boolSelected);
                    break;
            }
            holder.rowView = convertView;
            holder.position = position;
            // option.holder links an item to the holder currently showing it. After recycling, several
            // items can point to the same holder.
            option.holder = holder;
            convertView.setTag(holder);
            // The listener is attached once per inflated row. Because the row is recycled, it
            // reads the current position from holder.position, which is rewritten on every bind,
            // rather than the captured position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!locked) {
                        OptionViewHolder holder = (OptionViewHolder) v.getTag();
                        System.out.println("点击的position2：" + holder.position);
                        // holder.position is the position this recycled row was last bound to, so
                        // the lookup finds the option the row shows now.
                        QuestionOption clickItem = items.get(holder.position);
                        // 该项被选择
                        clickItem.selected = 1;

                        // 点击后，修改数据集
                        switch (optionType) {
                            // Types 1 and 3 both act as single choice: the clicked item gets selected 1
                            // and every other item gets selected 0.
                            case 1:
                            case 3:
                                // 设置当前选项的状态
                                selectedPosition = holder.position;
                                // 单选题  只有一个选项能被选中
                                OptionViewHolder lastSelectedItem = null;
                                for (int i = 0; i < items.size(); i++) {
                                    QuestionOption item = items.get(i);
                                    if (holder.position != i) {
                                        // Items before the clicked index are reset first and then
                                        // overwritten if they share the clicked item's holder.
                                        // Items after it skip a holder equal to lastSelectedItem,
                                        // so a recycled row that shows the clicked item keeps its
                                        // selected icon.
                                        if (item.holder != null && !item.holder.equals(lastSelectedItem)) {
                                            item.holder.selectedIcon.setImageResource(Resource.Drawable.radiobtn);
                                        }
                                        // 设置选中状态为 否
                                        item.selected = 0;
                                    } else {
                                        item.selected = 1;
                                        // The clicked item has been bound, so its holder is set
                                        // here.
                                        item.holder.selectedIcon.setImageResource(Resource.Drawable.radioselectedbtn);
                                        lastSelectedItem = item.holder;
                                    }
                                }
                                break;
                            // 多选题
                            case 2:
                                // For example, with checkedPositions [1, 4] a tap on 2 finds no
                                // match, adds 2 at the last index and sorts to [1, 2, 4]. A later
                                // tap on 4 removes it and returns without sorting, since a removal
                                // keeps the order.
                                Boolean isContanis = false;
                                ImageView checkImageView = holder.selectedIcon;
                                for (int i = 0; i < checkedPositions.size(); i++) {
                                    // The Integer is unboxed, so == compares values rather than
                                    // object identity.
                                    if (checkedPositions.get(i) == holder.position) {
                                        isContanis = true;
                                        // remove(int) removes by index i, not by the value
                                        // holder.position.
                                        checkedPositions.remove(i);
                                        checkImageView.setImageResource(Resource.Drawable.checkbtn);
                                        return;
                                    }
                                    else if(i == checkedPositions.size()-1 && !isContanis){
                                        checkImageView
                                                .setImageResource(Resource.Drawable.checkselectedbtn);
                                        checkedPositions.add(holder.position);
                                        break;
                                    }
                                }
                                // 对选择的项的位置排序
                                Collections.sort(checkedPositions);

                                // The list is empty here only when it was empty before the tap,
                                // because then the loop does not run and a removal would have
                                // returned already.
                                if (checkedPositions.size() == 0) {
                                    checkedPositions.add(holder.position);
                                    checkImageView
                                            .setImageResource(Resource.Drawable.checkselectedbtn);
                                }

                                break;
                        }
                    }
                }
            });
        } else {

            // 根据不同选项卡，刷新view
            holder = (OptionViewHolder) convertView.getTag();
        }

        // The bool layout has no content view, so contentText is null for type 3.
        if (optionType != 3) {
            holder.contentText.setText(option.content);
        }

        holder.nameText.setText(option.label);
        holder.position = position;
        // Relinking on every bind lets the single-choice loop update the row that currently shows
        // this option.
        option.holder = holder;

        // Radio icons are restored from selected on each bind, check icons from checkedPositions.
        if (this.optionType != 2) {
            // 设置选择项
            ImageView imageView = option.holder.selectedIcon;
            // Any selected value other than 0 shows the selected icon, and type 3 rows use the
            // radio icons as well.
            if (option.selected == 0) {
                imageView.setImageResource(Resource.Drawable.radiobtn);
            } else {
                imageView
                        .setImageResource(Resource.Drawable.radioselectedbtn);
            }
        } else if (checkedPositions.contains(position)) {
            // contains boxes position and matches by value.
            holder.selectedIcon.setImageResource(Resource.Drawable.checkselectedbtn);
        } else {
            holder.selectedIcon.setImageResource(Resource.Drawable.checkbtn);
        }

        return convertView;
    }

    // 单选题选中的位置
    public int getSelectedPosition() {
        // This stays -1 until a single-choice row is tapped.
        return this.selectedPosition;
    }

    // 锁定该option，之后的点击不再生效
    public void lock() {
        // The click listener checks this flag first, so choices made before locking are kept as
        // they are.
        this.locked = true;
    }

    // 获得多选题选中的位置
    public ArrayList<Integer> getCheckedPositions() {
        // The adapter's own list is returned, so later taps change what the caller holds. After
        // each tap it is in ascending order.
        return this.checkedPositions;
    }

    /**
     * position is rewritten on every bind, while rowView is set only when the row is inflated.
     */
    public final class OptionViewHolder {
        public TextView nameText;
        public TextView contentText;
        public ImageView selectedIcon;
        public View rowView;
        // item在list中的位置
        public int position;
    }
}
