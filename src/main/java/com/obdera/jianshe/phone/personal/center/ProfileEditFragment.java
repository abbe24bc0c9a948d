/*
 * Edits one profile value inside PersonalModifyActivity, in one of three modes: a two-field form,
 * a bio editor checked by a presenter, or a single text field configured from userInfo's fieldType
 * and fieldIndex. Each mode sets inputType, a numeric code passed to ProfileRequest.submit and
 * then to ProfileApi.updateProfile along with the entered values. Results go back to the host
 * activity, which must implement Callback: errors from either stage go to its onError, the updated
 * userInfo goes to its onSuccess, and onComplete is forwarded only from the update stage.
 */
package com.obdera.jianshe.phone.personal.center;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.callback.Callback;
import com.obdera.frame.crypto.Encryptor;
import com.obdera.frame.util.ScreenUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.app.config.AppSettings;
import com.obdera.jianshe.phone.app.session.UserSession;
import com.obdera.jianshe.phone.login.store.LoginStore;
import com.obdera.jianshe.phone.personal.api.ProfileApi;
import com.obdera.jianshe.phone.personal.api.ProfileRequest;
import com.obdera.jianshe.phone.personal.presenter.BioEditPresenter;
import com.obdera.jianshe.phone.personal.store.ProfileStore;
import com.obdera.jianshe.phone.personal.ui.PersonalActivity;
import com.obdera.jianshe.phone.personal.ui.PersonalModifyActivity;
import com.obdera.jianshe.phone.personal.widget.edit.BioEditView;
import com.obdera.jianshe.phone.personal.widget.edit.MultiEditView;
import com.obdera.jianshe.phone.personal.widget.edit.SingleEditView;

/**
 * 个人资料修改页
 */
public class ProfileEditFragment extends Fragment {

    /**
     * Only the view for the current mode is created in onCreateView; the other two stay null.
     */
    SingleEditView singleEditView;
    MultiEditView multiEditView;
    BioEditView bioEditView;

    EditText inputField;
    /**
     * Set while building the view and read later by submitFields and its update callback, so it
     * must be set before any save button is pressed.
     */
    int inputType;

    Callback<ProfileInfo.UserInfo> resultCallback;
    ProfileInfo.UserInfo userInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast; a host activity that does not implement Callback throws
        // ClassCastException here.
        resultCallback = (Callback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a PersonalModifyActivity. userInfo refers to the same object as the
        // activity's field, so setting userInfo.value later is visible through the activity too.
        PersonalModifyActivity activity = (PersonalModifyActivity) getActivity();
        userInfo = activity.userInfo;

        View view;

        // Multi-edit is checked first, so if both mode checks returned true the two-field form
        // would win.
        if (activity.isMultiEdit()) {
            inputType = 17;

            multiEditView = new MultiEditView(activity);

            multiEditView.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Sends item 0 then item 1, untrimmed, unlike the other two modes, which trim.
                    submitFields(new String[] {
                            multiEditView.getItem(0).editText.getEditableText().toString(),
                            multiEditView.getItem(1).editText.getEditableText().toString(),
                    });
                }
            });

            // Clears label, hint, value and unit on both items, so the form opens empty.
            for (int i = 0; i < 2; i++) {
                MultiEditView.Item item = multiEditView.getItem(i);
                item.setLabel(null);
                item.setHint(null);
                item.setValue(null);
                item.setUnit(null);
            }

            view = multiEditView.getView();
        } else if (activity.isBioEdit()) {
            inputType = 15;

            bioEditView = new BioEditView(activity);
            // The save button belongs to the host activity, not to this fragment's view.
            TextView saveButton = activity.getSaveButton();

            final BioEditPresenter presenter = new BioEditPresenter(
                    getActivity(),
                    bioEditView.getEditText(),
                    bioEditView.getClearButton(),
                    bioEditView.getCounterView()
            );

            bioEditView.getClearButton().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    presenter.onClear();
                }
            });

            saveButton.setText("保存");
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Submits only when the presenter says the text is valid; otherwise the click
                    // does nothing here.
                    if (presenter.isValid()) {
                        submitFields(new String[] {
                                bioEditView.getEditText().getEditableText().toString().trim()
                        });
                    }
                }
            });

            view = bioEditView.getView();
        } else {
            singleEditView = new SingleEditView(activity);
            // In single mode inputType comes only from setupInputField; if no branch there sets
            // it, it keeps its field default of 0.
            setupInputField();

            TextView saveButton = activity.getSaveButton();
            saveButton.setText("保存");
            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    submitFields(new String[] {
                            inputField.getEditableText().toString().trim()
                    });
                }
            });

            view = singleEditView.getView();
        }

        return view;
    }


    /**
     * 密码修改成功后，加密保存登录信息。
     */
    private void storeEncryptedValue(String value) {
        String userName = UserSession.getUserName();

        // Nothing is stored for an empty phrase. The flag is set before the credential is saved,
        // so if saveCredential throws, the flag stays set; any exception is only printed.
        if (StringUtil.isNotEmpty(value)) {
            try {
                String phrase = Encryptor.encrypt(userName, value);
                AppSettings.getInstance().setFlag(userName, true);
                LoginStore.saveCredential(userName, phrase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Two stages run in order: ProfileRequest.submit first, and only on its success the profile
     * update, both using the same values array.
     */
    public void submitFields(final String[] values) {
        ProfileRequest.submit(inputType, new Callback() {
            // The success result is cast to String and handed on as the phrase; any other type
            // throws ClassCastException here.
            public void onSuccess(Object securityPhrase) {
                sendUpdate((String) securityPhrase);
            }

            public void onError(String error) {
                resultCallback.onError(error);
            }

            // Left empty, so when submit fails the host gets onError but no onComplete from this
            // stage.
            public void onComplete() { }

            public void sendUpdate(final String securityPhrase) {

                ProfileApi.updateProfile(getActivity(), inputType, values, new Callback<ProfileApi.UpdateResult>() {
                    public void onSuccess(ProfileApi.UpdateResult result) {
                        // 更新UserInfo显示值
                        String value = result.values[0];
                        // Only the first returned value is used, even when two fields were sent.
                        userInfo.value = value;

                        // For 17 the value is not written to ProfileStore. Instead, the phrase is
                        // stored encrypted under the current user name and PersonalActivity is
                        // started, unless the user has already left this screen.
                        if (inputType != 17) {
                            ProfileStore.save(result.userInfo, value);
                        } else {
                            storeEncryptedValue(securityPhrase);
                            if (getActivity() != null) {
                                PersonalActivity.start(getActivity());
                            }
                        }

                        // Reached in both branches, after the store or the encrypted save has run.
                        resultCallback.onSuccess(userInfo);
                    }

                    public void onError(String error) {
                        resultCallback.onError(error);
                    }

                    public void onComplete() {
                        resultCallback.onComplete();
                    }
                });

            }
        }, values);
    }


    private void setupInputField() {
        inputField = singleEditView.getEditText();

        StringBuilder hint = new StringBuilder("请输入您的");
        int type = userInfo.fieldType;
        int index = userInfo.fieldIndex;

        // Example: fieldType 17 with fieldIndex 1 gives the hint "请输入您的手机号", inputType 15 and a
        // numeric keyboard. An index outside 0 to 2 appends nothing and leaves inputType
        // unchanged.
        if (type == 17) {
            if (index == 0) {
                hint.append("真实姓名");
                inputType = 13;
            } else if (index == 1) {
                hint.append("手机号");
                inputType = 15;
                inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (index == 2) {
                hint.append("邮箱");
                inputType = 12;
            }

        } else if (type == 48) {
            // nickname
            hint.append("昵称");
            inputType = 14;
        } else if (type == 80) {
            inputType = 16;
            hint.append("签名,不能大于30个字");

            // Assumes the field's parent is a LinearLayout; its height becomes 150dp to fit
            // multi-line text.
            LinearLayout formFrame = (LinearLayout)inputField.getParent();
            formFrame.getLayoutParams().height = ScreenUtil.dpToPx(150);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)inputField.getLayoutParams();
            lp.gravity = Gravity.TOP;
            // maxEms limits width in ems, not length; the 30-character cap comes from the filter
            // below.
            inputField.setMaxEms(120);

            // This caps the text at 30 chars. For example, with 25 chars present, pasting 10 keeps
            // only the first 5. At 30, an insert that replaces no selected text becomes empty.
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // keep is the room left once the replaced range is removed. Example: with 30
                    // characters and 3 of them selected, typing 5 gives keep = 30 - 27 = 3, so
                    // only the first 3 are inserted.
                    int keep = 30 - (dest.length() - (dend - dstart));
                    if (keep <= 0) {
                        return "";
                    }

                    if (end - start > keep) {
                        return source.subSequence(start, start + keep);
                    }

                    // Returning null tells the framework to accept the source unchanged.
                    return null;
                }
            };

            // Replaces any filters the field already had with this single one.
            inputField.setFilters(new InputFilter[] { filter });

            int padding = ScreenUtil.dpToPx(15);
            inputField.setPadding(padding, ScreenUtil.dpToPx(20), padding, padding);
        } else {
            hint.append("信息");
        }

        // Set in every case; an unknown fieldType gets the generic "信息" ending.
        inputField.setHint(hint.toString());
    }

}
