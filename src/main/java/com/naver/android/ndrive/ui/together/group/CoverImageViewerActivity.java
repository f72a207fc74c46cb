/*
 * Previews a candidate cover image, either a server image or a local file, and hands it back to
 * the caller when the user taps apply. startActivity puts the location and an optional file id
 * into the intent and starts the viewer for a result. onCreate binds views and hides the spinner,
 * and onBaseWorkDone picks the source and loads it through Glide. A non-null file id means the URL
 * extra is a remote address; otherwise it is treated as a local path. onApplyBtn returns the same
 * extras with RESULT_OK.
 */
package com.naver.android.ndrive.ui.together.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.base.BaseActivity;
import com.naver.android.ndrive.api.NdriveSignature;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.nhn.android.works.drive.R;

import java.io.File;

public class CoverImageViewerActivity extends NDriveBaseActivity {

    @Bind(R.id.photo_view)
    ImageView imageview;

    @Bind(R.id.loading)
    ProgressBar loading;

    @Bind(R.id.cover_apply)
    TextView applyBtn;

    public static final String EXTRA_URL = "dataUrl";
    public static final String EXTRA_FILE_ID = "fileId";
    /**
     * reqCode comes back to the caller's onActivityResult; pass fileId as null when url is a local
     * file path.
     */
    public static void startActivity(BaseActivity activity, String url, String fileId, int reqCode){
        Intent intent = new Intent(activity, CoverImageViewerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FILE_ID, fileId);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover_img_viewer_layout);
        ButterKnife.bind(this);

        // The spinner stays hidden until onBaseWorkDone starts a load, and apply is usable right
        // away.
        hideLoading();
        applyBtn.setEnabled(true);

        setStatusBarColor(Color.BLACK);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Null checks keep both helpers harmless after unbind clears the bound field.
     */
    private void showLoading(){
        if(loading != null){
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(loading != null){
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBaseWorkDone() {
        Intent intent = getIntent();
        if(intent.hasExtra(EXTRA_URL) || intent.hasExtra(EXTRA_FILE_ID)){
            imageview.setVisibility(View.VISIBLE);
            showLoading();

            //파일아이디가 있으면 URL로 로드.
            if(getIntent().getStringExtra(EXTRA_FILE_ID) != null) {

                // The NdriveSignature built from the URL is mixed into Glide's cache key for this
                // request.
                Glide.with(this)
                        .load(getIntent().getStringExtra(EXTRA_URL))
                        .signature(new NdriveSignature(this, getIntent().getStringExtra(EXTRA_URL)))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                hideLoading();
                                // Returning false leaves Glide's own handling in place, so the
                                // image or the failure is still applied to imageview; the listener
                                // only hides the spinner.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                hideLoading();
                                return false;
                            }
                        })
                        .into(imageview);

            //없으면 로컬 파일
            } else {
                File outputFile = new File(getIntent().getStringExtra(EXTRA_URL));
                // A missing path or a directory closes the viewer at once, with no result set,
                // instead of loading.
                if(!outputFile.isFile()){

                    hideLoading();
                    finish();
                    return;
                }


                Glide.with(this)
                        .load(outputFile)
                        .listener(new RequestListener<File, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                hideLoading();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                hideLoading();
                                return false;
                            }
                        })
                        .into(imageview);
            }
        } else {
            // With neither extra there is nothing to show; finishing without setResult gives the
            // caller RESULT_CANCELED.
            hideLoading();
            finish();
        }
}

    @Override
    public void onBaseWorkFailed() {

    }

    @OnClick(R.id.cover_apply)
    public void onApplyBtn(){
        Intent intent = new Intent();
        // The file id is echoed only when it was given, so a local-file pick returns just the path
        // under EXTRA_URL.
        if(getIntent().hasExtra(EXTRA_FILE_ID)){
            intent.putExtra(EXTRA_FILE_ID, getIntent().getStringExtra(EXTRA_FILE_ID));
        }
        intent.putExtra(EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
        setResult(RESULT_OK, intent);
        finish();
    }
}
