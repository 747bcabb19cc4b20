/*
 * Lists the stored prompter texts and leads to composing, editing, deleting and playing them. Rows
 * are read through DBHelper on worker threads and reach the list through mHandler, which keeps
 * only the newest request. onResume, the search box and deletion all refresh the list by this one
 * path. Tapping a row plays its ProtModel in ScrollActivity. The create button opens
 * ComposeActivity with no model. A row's inner button raises an action sheet that edits or deletes
 * that row. The settings button and the MENU key open the menu dialog.
 */
package com.rm.teleprompter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.rm.teleprompter.db.DBHelper;
import com.rm.teleprompter.db.ProtModel;
import com.rm.teleprompter.utils.MyLog;
import com.rm.teleprompter.view.SettingMenuView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, TeleprtAdapter.InnerItemOnclickListener {
    private ListView mListView;
    private ImageView mSettingsMenu;
    private TeleprtAdapter mAdapter;
    private DBHelper mDBHelper;
    /**
     * The rows now shown. mHandler refills this list in place on the main thread, and onItemClick
     * and the action sheet read it by position.
     */
    private List<ProtModel> models = new ArrayList<>();
    /**
     * Counts the loads and searches started, so only the latest one's rows are shown.
     */
    private int mQueries;

    /**
     * The database work runs on worker threads, so the rows are posted here and the list is
     * refilled and refreshed on the main thread; arg1 is the number of the load or search.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: typing "a" starts request 5 and "ab" starts request 6. If the rows for 5
            // arrive after those for 6, 5 != 6 and they are dropped, so the list matches the last
            // text typed.
            if (msg.arg1 != mQueries) {
                return;
            }
            models.clear();
            models.addAll((List<ProtModel>) msg.obj);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mListView = (ListView) findViewById(R.id.listview);
        mSettingsMenu = (ImageView) findViewById(R.id.setting_menu);
        mAdapter = new TeleprtAdapter(this);
        mAdapter.setData(models);
        mListView.setAdapter(mAdapter);
        mSettingsMenu.setOnClickListener(this);
        findViewById(R.id.create_btn).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter.setOnInnerItemOnClickListener(this);

        mDBHelper = new DBHelper(this);

        final EditText searchET = (EditText) findViewById(R.id.search_view);
        searchET.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MyLog.i("Main", "---text changed:" + s);
                // Each change starts a new request. Clearing the box reloads every row, and any
                // other text searches titles for it.
                if (TextUtils.isEmpty(s)){
                    loadData();
                }else{
                    search(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up rows that ComposeActivity saved while this screen was
        // hidden.
        loadData();
    }

    private void loadData(){
        // The number is taken here on the main thread before the worker starts. So it orders
        // requests by when they were made, not by when they finish. The worker sends it back as
        // arg1 along with the rows. The handler does not read the message's what value.
        final int query = ++mQueries;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ProtModel> list = mDBHelper.queryAll();
                mHandler.obtainMessage(1000, query, 0, list).sendToTarget();
            }
        }).start();
    }

    private void search(final String txt){
        // Uses the same numbering as loadData, so a search and a full load never replace each
        // other out of order.
        final int query = ++mQueries;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ProtModel> list = mDBHelper.searchByTitle(txt);
                mHandler.obtainMessage(1000, query, 0, list).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_btn:
                Intent intent = new Intent(this,ComposeActivity.class);
                // No extra is put, so ComposeActivity starts from a new ProtModel and its save
                // inserts a row.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.setting_menu:
                showMenu();
                break;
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
     * Creates a new bottom-anchored dialog on each call, square with sides equal to the screen
     * width. Back dismisses it and returns true to consume the key. Any other key returns false
     * and falls through to the dialog.
     */
    private void showMenu() {
        final Dialog menuDialog = new Dialog(this, R.style.MenuDialog);// 创建Dialog并设置样式主题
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
                boolean isClose = false;
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    isClose = true;
                    menuDialog.dismiss();
                    closeOptionsMenu();
                }
                return isClose;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes models, and the chosen model is passed as a serializable extra for
        // playback.
        Intent intent = new Intent(this,ScrollActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("model",models.get(position));
        startActivity(intent);
    }

    @Override
    public void itemClick(int position) {
        MyLog.i("MainActivity", "----itemClick----post:" + position);

        setTheme(R.style.ActionSheetStyleiOS7);
        showActionSheet(position);
    }

    /**
     * position is captured now, but models is read only when a button is pressed. Index 1 opens
     * ComposeActivity with the model, whose id turns its save into an update. Index 2 deletes the
     * row by id on the main thread and then reloads. That reload gets a new request number, so any
     * older load still running is ignored.
     */
    public void showActionSheet(final int position) {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getResources().getString(R.string.cancel))
                .setOtherButtonTitles("编辑", "删除")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {}

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        MyLog.i("Test", "----btn click id:" + position);
                        ProtModel m = models.get(position);
                        if (index == 1){
                            Intent intent = new Intent(MainActivity.this,ComposeActivity.class);
                            intent.putExtra("model",m);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else if (index == 2){
                            mDBHelper.deleteById(m.id);
                            loadData();
                        }
                    }
                }).show();
    }
}
