/*
 * Loads a reward video for the slot named in the GDTMVAD extra, shows it once loading succeeds,
 * and finishes with result MovieFinish in the launching Intent. The same result is returned when
 * the ad closes, when an error is reported, and when creating or loading throws. The caller
 * therefore cannot tell a watched video from a failure by this value.
 */
package com.velvolor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.finder.ij.h.ADError;
import com.finder.ij.h.ADRewardListener;
import com.finder.ij.h.ADShow;
import com.obriren.android.dwtd.R;

public class RewardVideoActivity extends Activity implements CompoundButton.OnCheckedChangeListener, ADRewardListener {

    private static final String TAG = RewardVideoActivity.class.getSimpleName();
    private EditText posId;
    private ADShow.ADReward rewardVideoAD;
    String GDTVD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);

        Intent intent = getIntent();
        GDTVD = intent.getStringExtra("GDTMVAD");
        try {
            // 传入广告位 GDTVD 与回调监听
            rewardVideoAD = ADShow.getInstance().addRewardVideo(this, false, GDTVD, this);
            rewardVideoAD.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            // onError does not read its argument, so passing null still returns the result and
            // finishes.
            onError(null);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onSuccess() {
        // The ad is shown only after onSuccess signals that it loaded.
        rewardVideoAD.showAd();
    }

    @Override
    public void onClose() {
        Log.i(TAG, "onADClose");
        Intent intent = getIntent();
        intent.putExtra("result", "MovieFinish");
        // RESULT_FIRST_USER + 1 equals 2; the caller ignores the code and reads only the result
        // extra.
        setResult(Activity.RESULT_FIRST_USER + 1, intent);
        finish();
    }

    @Override
    public void onReward() {
        Log.i(TAG, "onReward");
    }

    @Override
    public void onError(ADError adError) {
        Intent intent = getIntent();
        intent.putExtra("result", "MovieFinish");
        setResult(Activity.RESULT_FIRST_USER + 1, intent);
        finish();
    }
}
