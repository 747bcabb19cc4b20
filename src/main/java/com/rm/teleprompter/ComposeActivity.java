/*
 * Edits the title and text of one ProtModel and stores it through DBHelper. onCreate takes the
 * model from the serializable "model" extra when it is present, or else creates a new one, and
 * fills both fields from it. Saving needs both fields non-empty. It copies them into the model,
 * then updates or inserts by the model's id and finishes. The left layout finishes without saving.
 * The MENU key opens the SettingMenuView dialog.
 */
package com.rm.teleprompter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rm.teleprompter.db.DBHelper;
import com.rm.teleprompter.db.ProtModel;
import com.rm.teleprompter.utils.MyLog;
import com.rm.teleprompter.view.SettingMenuView;

public class ComposeActivity extends Activity implements View.OnClickListener {
    private EditText mTitleET,mDescriptionET;
    /**
     * The model being edited. In onClick its id decides whether saving updates an existing row or
     * inserts a new one.
     */
    private ProtModel mProtModel;
    private DBHelper mDBHelper;
    private Dialog menuDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_layout);
        mDBHelper = new DBHelper(this);

        Intent intent = getIntent();
        // MainActivity sends this extra from its edit action. Its create button sends none, so a
        // fresh model is made.
        if (intent.hasExtra("model")){
            mProtModel = (ProtModel) intent.getSerializableExtra("model");
        }else{
            mProtModel = new ProtModel();
        }

        mTitleET = (EditText) findViewById(R.id.title_et);
        mDescriptionET = (EditText) findViewById(R.id.description_et);
        mTitleET.setText(mProtModel.title);
        mDescriptionET.setText(mProtModel.description);

        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.left_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            CharSequence title = mTitleET.getText();
            CharSequence des = mDescriptionET.getText();
            // Validation stops at the first empty field, shows a toast, and leaves the model and
            // database untouched. A title of only spaces is not empty, so it passes.
            if (TextUtils.isEmpty(title)){
                Toast.makeText(this,R.string.input_title,Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(des)){
                Toast.makeText(this,R.string.input_content,Toast.LENGTH_LONG).show();
                return;
            }

            // The model changes only after both checks pass, so a rejected save leaves it exactly
            // as it arrived.
            mProtModel.title = title.toString();
            mProtModel.description = des.toString();

            MyLog.i("save", "---id:" + mProtModel.id);
            //保存到数据库
            if (mProtModel.id != 0){
                // A nonzero id marks a model that already has a row, so that row is updated.
                // Otherwise a new row is inserted.
                mDBHelper.update(mProtModel);
            }else {
                mDBHelper.insert(mProtModel);
            }

            finish();
        }else if (v.getId() == R.id.left_layout){
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MyLog.d("Activity", "----dialog keycode:" + keyCode);
        boolean result = false;
        // 判断按下是否为MENU键
        if(keyCode == KeyEvent.KEYCODE_MENU){
            showMenu();
        }else{
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Builds a new dialog on each call, anchored at the bottom and sized as a square whose sides
     * are the screen width, at 0.9 opacity. Back dismisses it, and the listener still returns
     * false, so the dialog's own key handling also runs.
     */
    private void showMenu() {
        menuDialog = new Dialog(this, R.style.MenuDialog);// 创建Dialog并设置样式主题
        SettingMenuView root = new SettingMenuView(this,menuDialog);
        menuDialog.setContentView(root);
        Window dialogWindow = menuDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        root.measure(0, 0);
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        lp.height = getResources().getDisplayMetrics().widthPixels; // 高度
        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
        menuDialog.show();// 显示Dialog
        menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                MyLog.d("Menu", "----dialog keycode:" + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    menuDialog.dismiss();
                    closeOptionsMenu();
                }
                return false;
            }
        });
    }
}
