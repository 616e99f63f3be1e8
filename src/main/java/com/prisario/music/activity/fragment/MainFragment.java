/*
 * Hosts the main pages inside its own child fragment manager and switches between them from a
 * spinner menu in the title bar. The selected page index is stored in AppSettings: onCreateView
 * uses it to pick the title and first page, and onSpinnerSelected saves a new one, clears the
 * child back stack and replaces the page. showFragment and popFragment form the child back stack
 * for pages opened inside a page. An AppWallReceiver, registered in onCreateView and unregistered
 * in onDestroyView, keeps the gift count label updated.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.media.mp3.com.R;

import com.prisario.appwall.AppWallCountView;
import com.prisario.appwall.AppWallManager;
import com.prisario.appwall.AppWallReceiver;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.util.AppSettings;
import com.prisario.music.util.CoverPlaceholder;
import com.prisario.music.view.SpinnerMenu;

/**
 * MainFragment管理各个Fragment的切换，以及点击推荐icon时，显示推荐
 */
public class MainFragment extends BaseFragment implements OnClickListener, SpinnerMenu.SpinnerMenuListener {

    private TextView spinnerText;//Fragment切换的标题
    private AppWallCountView giftCount;//显示推荐应用的数量
    private View giftView;//显示推荐应用的图片
    private AppWallReceiver receiver;//更新推荐应用的数量

    /**
     * Index 0 gives the song list of the default set, 1 the playlists, 2 to 4 an AlbumFragment
     * built with -5, -4 and -8 in that order, and any other index, such as 5, the folder page.
     */
    protected BaseFragment createFragment(int index) {
        return index == 0 ? MusicListFragment.newInstance(CoverPlaceholder.getDefaultMusicSet(activity))
                : index == 1 ? PlaylistFragment.newInstance() :
                index == 2 ? AlbumFragment.newInstance(-5) :
                        index == 3 ? AlbumFragment.newInstance(-4) :
                                index == 4 ? AlbumFragment.newInstance(-8) : FolderFragment.newInstance();
    }

    /**
     * The four animations cover forward entry/exit and the reversed pair used when the entry is
     * popped. With isAdd the replacement goes on the back stack so popFragment can undo it;
     * without it the old page is simply replaced.
     */
    public void showFragment(BaseFragment fragment, boolean isAdd) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        transaction.replace(R.id.main_container, fragment, fragment.getFragmentTag());
        if (isAdd) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

    }

    @Override
    public void onSpinnerSelected(String result, int index) {
        // Saved first so the spinner, when opened again, marks this index and the next
        // onCreateView restores this page.
        AppSettings.getInstance().setMainPageIndex(index);
        spinnerText.setText(result);
        BaseFragment fragment = createFragment(index);
        // The pages opened from the old page go first, so that back cannot bring them over the new one.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(fragment, false);
    }

    /**
     * Left empty so the base back handling does nothing here; child pages are removed through
     * popFragment instead.
     */
    @Override
    protected void onBackPressed() {
    }

    /**
     * Pops one child entry and returns true, or returns false when the stack is empty so the
     * caller can handle back itself.
     */
    public boolean popFragment() {
        if (getChildFragmentManager().getBackStackEntryCount() != 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_more://显示menu
                ((MainActivity) activity).showMoreMenu();
                break;
            case R.id.main_search:
                ((MainActivity) activity).showFragment(new SearchFragment(), true);
                break;
            case R.id.main_gift:
                AppWallManager.showAppWall(activity);
                break;
            case R.id.main_spinner: // 显示piner menu
                SpinnerMenu spinnerMenu = new SpinnerMenu(activity, v, R.array.main_spinner_entries);
                // The menu opens with the stored page marked as selected, and selections come back
                // through onSpinnerSelected.
                spinnerMenu.setSelection(AppSettings.getInstance().getMainPageIndex());
                spinnerMenu.setListener(MainFragment.this);
                spinnerMenu.show();
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        view.findViewById(R.id.main_more).setOnClickListener(this);
        view.findViewById(R.id.main_search).setOnClickListener(this);
        giftView = view.findViewById(R.id.main_gift);
        giftView.setOnClickListener(this);
        spinnerText = (TextView) view.findViewById(R.id.main_spinner);
        spinnerText.setOnClickListener(this);
        String[] sp = activity.getResources().getStringArray(R.array.main_spinner_entries);
        int which = AppSettings.getInstance().getMainPageIndex();
        // The modulo keeps a stored index inside the title array; with 6 entries a stored 7 shows
        // entry 1. createFragment below gets the raw index.
        spinnerText.setText(sp[which % sp.length]);
        giftCount = (AppWallCountView) view.findViewById(R.id.main_gift_count);
        giftCount.setText(AppWallManager.getCountText(activity));
        // The listener writes each new count string straight into the gift badge.
        receiver = new AppWallReceiver(new AppWallReceiver.OnCountChangeListener() {

            @Override
            public void onCountChanged(String count) {
                giftCount.setText(count);
            }
        });
        receiver.register(activity);
        // On a restore the child manager rebuilds its own fragments, so adding the first page only
        // on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            BaseFragment f = createFragment(which);
            getChildFragmentManager().beginTransaction().replace(R.id.main_container, f, f.getClass().getSimpleName()).commit();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the register in onCreateView, so each created view leaves no
        // receiver behind.
        if (receiver != null) {
            receiver.unregister(activity);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (giftView != null) {
            // The gift icon's scale animation is started again on every onStart.
            giftView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.appwall_ainm_scale));
        }
    }

}
