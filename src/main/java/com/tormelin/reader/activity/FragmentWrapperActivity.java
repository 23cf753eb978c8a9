/*
 * Hosts any Fragment class passed in the launch intent inside one generic container layout.
 * start() puts the Class object into the extras under a fixed key. onCreate later instantiates it
 * by reflection and adds it with the intent extras as its arguments, plus a flag asking it to load
 * data on create. If a fragment is already in the container, as after the activity is recreated,
 * it is reused and not created again.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tormelin.commonlib.common.BaseActivity;
import com.jr.changduxiaoshuo.R;

import java.io.Serializable;

/**
 * 包装所有的fragment
 */
public class FragmentWrapperActivity extends BaseActivity {

    /**
     * Extra key under which start() stores the Fragment class. Class is Serializable, so it can
     * travel in the intent.
     */
    private static String fragmentKey = "frag_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_fragment_layout);

        initFragment();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        // After a configuration change the fragment manager has already restored the fragment into
        // R.id.fragment, so a second copy is not added.
        if (fragment == null) {

            fragment = createFragment();
            if (fragment != null) {
                Bundle bundle = getIntent().getExtras();
                // The fragment's arguments are the whole intent extras: the fragment class, any
                // caller bundle and this flag.
                bundle.putBoolean("KEY_NEED_LOAD_DATA_ON_CREATE", true);
                fragment.setArguments(bundle);
                fm.beginTransaction()
                        .add(R.id.fragment, fragment)
                        .commit();
            }
        }
    }

    private Fragment createFragment() {
        Serializable clazz = getIntent().getSerializableExtra(fragmentKey);

        // Instantiation needs an accessible no-argument constructor. If reflection fails or the
        // extra is not a Class, null is returned and the container stays empty.
        if (clazz instanceof Class) {
            try {
                return (Fragment) ((Class) clazz).newInstance();
            } catch (IllegalAccessException e) {

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 启动这个Activity的最方便方法。
     *
     * @param context  应用程序环境。不能是{@code null}。
     * @param fragment 要实例化和显示的片段类。
     */
    public static void start(Activity context, Class<? extends Fragment> fragment) {

        start(context, fragment, null);
    }

    /**
     * 启动这个Activity的最方便方法。
     *
     * @param context  应用程序环境。不能是{@code null}。
     * @param fragment 要实例化和显示的片段类。
     * @param bundle   要使用Extras传递的参数
     */
    public static void start(Activity context, Class<? extends Fragment> fragment, Bundle bundle) {

        Intent starter = new Intent(context, FragmentWrapperActivity.class);
        starter.putExtra(fragmentKey, fragment);
        // The caller's bundle is merged after the class extra, so a bundle entry under "frag_key"
        // would replace the fragment class.
        if (bundle != null)
            starter.putExtras(bundle);
        context.startActivity(starter);
    }
}
