/*
 * Hosts the app's bottom-tab screen: a RadioGroup picks which fragment fills the FrameLayout
 * container, and the back key is first offered to the sign tab. init selects the home button
 * before attaching the listener, then loads the home fragment itself. Each tab change asks
 * FragmentFactory for a fragment by index and swaps it into the container, remembering it in
 * curFragment. onBackPressed reads curFragment to decide whether a SignFragment should step back
 * before the activity handles the key.
 */
package com.rallemex.miwawa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.rallemex.miwawa.fragment.FragmentFactory;
import com.rallemex.miwawa.fragment.SignFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.rg_content_fragment)
    private RadioGroup rgIndicators;
    @ViewInject(R.id.fl_container)
    private FrameLayout flContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        init();
    }

    private void init() {
        ViewUtils.inject(this);
        rgIndicators.check(R.id.rb_content_fragment_home);
        rgIndicators.setOnCheckedChangeListener(this);
        changeFragment(FragmentFactory.TAB_HOME);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked-button ids not listed here fall through without changing the fragment.
        switch (checkedId) {
            case R.id.rb_content_fragment_home:
                changeFragment(FragmentFactory.TAB_HOME);
                break;
            case R.id.rb_content_fragment_sign:
                changeFragment(FragmentFactory.TAB_SIGN);
                break;
            case R.id.rb_content_fragment_mine:
                changeFragment(FragmentFactory.TAB_MORE);
                break;

        }
    }

    private Fragment curFragment;

    /**
     * Builds one transaction per tab switch: replace removes whatever fragment is in fl_container
     * and adds the factory's fragment for the given index.
     */
    private void changeFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // 从工厂取Fragment对象
        Fragment fragment = FragmentFactory.createFragment(index);

        ft.replace(R.id.fl_container, fragment);

        ft.commit();
        // Kept only so onBackPressed can tell which fragment is on screen.
        curFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // When the sign fragment is showing and reports it can go back, back goes to that fragment
        // and the activity stays open; in every other case the default handling runs.
        if (null != curFragment && curFragment instanceof SignFragment) {
            if (((SignFragment) curFragment).canGoBack()) {
                ((SignFragment) curFragment).goBack();
                return;
            }
        }
        super.onBackPressed();
    }
}
