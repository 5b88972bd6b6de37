/*
 * Lists files of one kind, chosen by the "fileKind" extra, found under the tencent/MicroMsg folder
 * of external storage, and returns the tapped file's path to the caller. onCreate binds an empty
 * list to the adapter, then starts a background thread that walks the folder tree and collects
 * matches into mFoundList. When the walk ends, the thread posts MSG_SEARCH_FINISH. The main-thread
 * handler then copies the results into the adapter's list, refreshes the list and hides the
 * buffering prompt. A tap sends the path back as "filePath" with RESULT_OK.
 */
package com.zalmeren.fClass.ui.createlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.adapter.LocalFileAdapter;
import com.zalmeren.fClass.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KindFileActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_SEARCH_FINISH = 1;

    private ListView mFileLv;
    /**
     * Backing list handed to mFileAdapter. It stays empty until the handler appends the scan
     * results, and goback indexes it by list position.
     */
    private List<File> mFileList;
    /** Filled by the scan thread; the list view's list takes it over on the main thread. */
    private List<File> mFoundList=new ArrayList<>();

    private LocalFileAdapter<File> mFileAdapter;
    private TextView mTitleTv;
    private LinearLayout mBufferingLl;

    private String mFileKind;

    /**
     * Built on the main thread during construction with no explicit Looper, so it handles messages
     * on the main thread's looper, which is where the views and mFileList are touched.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEARCH_FINISH:
                    mFileList.addAll(mFoundList);
                    mFileAdapter.notifyDataSetChanged();
                    mBufferingLl.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kind_file);
        // For any file to match, this must equal one of the five file_kind_* strings that
        // searchFile compares against; the title and adapter also receive it.
        mFileKind=getIntent().getStringExtra("fileKind");
        initView();
        // initView must run first, because the handler later writes into the mFileList and
        // mFileAdapter that initView creates.
        getLocalFile();
    }

    private void initView() {
        mTitleTv=findViewById(R.id.tv_actionbar_title);
        mTitleTv.setText(mFileKind);
        mBufferingLl=findViewById(R.id.ll_buffering_prompt);
        mBufferingLl.setVisibility(View.VISIBLE);
        mFileLv=findViewById(R.id.lv_file_list);
        mFileList=new ArrayList<>();
        mFileAdapter=new LocalFileAdapter<>(this,mFileList);
        mFileAdapter.setFileKind(mFileKind);
        mFileLv.setAdapter(mFileAdapter);
        mFileLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goback(position);
            }
        });
        findViewById(R.id.lv_img_btn_left).setOnClickListener(this);
    }

    private void getLocalFile() {
        // From API level 24 this replaces the process VM policy with one built from a new builder
        // that has no checks enabled.
        if (Build.VERSION.SDK_INT >= 24) {
            //判断是否是24及以上
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan root is fixed, so other folders on external storage are never searched.
                String microMsgPath=Environment.getExternalStorageDirectory().toString()+
                        File.separator+"tencent"+File.separator+"MicroMsg";
                Log.e("ddd","ESD:"+microMsgPath);
                searchFile(microMsgPath);
                // Sent only after the whole recursive walk returns, so the list fills in one step
                // rather than during the scan.
                mHandler.sendEmptyMessage(MSG_SEARCH_FINISH);
            }
        });
        thread.start();
    }

    /**
     * Depth-first walk that appends every matching entry to mFoundList. listFiles returns null for
     * a non-directory or unreadable path, which ends that branch. For example, with kind pdf,
     * root/a/b.pdf is added but root/a/c.PDF is not, because endsWith is case-sensitive.
     */
    private void searchFile(String path) {
        File []files=new File(path).listFiles();
        if(files==null){
            return;
        }
        for(File f:files){
            // An entry whose path contains Android/data is neither matched nor descended into.
            if(f.getPath().contains("Android/data")){
                continue;
            }
            // The kind string is compared for each entry. A kind equal to none of the five strings
            // adds nothing, but the walk still recurses through every folder.
            if(mFileKind.equals(getString(R.string.file_kind_ppt))){
                if(f.getName().endsWith(".ppt")||
                        f.getName().endsWith(".pptx")){
                    mFoundList.add(f);
                }
            }
            else if(mFileKind.equals(getString(R.string.file_kind_audio))){
                if(f.getName().endsWith(".mp3")){
                    mFoundList.add(f);
                }
            }
            else if(mFileKind.equals(getString(R.string.file_kind_pdf))){
                if(f.getName().endsWith(".pdf")){
                    mFoundList.add(f);
                }
            }
            else if(mFileKind.equals(getString(R.string.file_kind_zip))){
                // This suffix check has no leading dot, so any name ending in those three letters
                // counts.
                if(f.getName().endsWith("zip")||
                        f.getName().endsWith("rar")){
                    mFoundList.add(f);
                }
            }
            else if(mFileKind.equals(getString(R.string.file_kind_doc))){
                if(f.getName().endsWith(".doc")||
                        f.getName().endsWith(".docx")){
                    mFoundList.add(f);
                }
            }
            // A directory whose own name matched is both added and searched.
            if(f.isDirectory()&&f.listFiles()!=null){
                searchFile(f.getPath().toString()+"/");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_img_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void goback(int position) {
        Intent intent=new Intent();
        // position is used directly as an index into mFileList, the list given to the adapter.
        intent.putExtra("filePath",mFileList.get(position).getPath());
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any MSG_SEARCH_FINISH still queued when the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
