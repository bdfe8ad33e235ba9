/*
 * Hosts a two-page pager of doctor and friend lists and gathers the entries the user picks on
 * either page into one shared list, which is handed back on commit. The doctor and friend tabs and
 * the pager are kept in step. Tapping a tab moves the pager and reloads that page, and swiping
 * flips which tab is marked selected. Both fragments report picks and removals through the
 * listener callbacks, and all of them write to doctorFriendList. The isAddComment extra decides
 * whether the commit button shows, and it is also passed to both fragments.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.common.FragPagerAdapter;
import com.torsatro.mobile.doctor.model.DoctorFriend;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.ArrayList;

/**
 * Implements both fragments' listener interfaces, so each page can report picks straight to this
 * activity.
 */
public class DoctorFriendActivity extends BaseActivity implements DoctorFragment.OnDoctorSelectedListener, FriendFragment.OnFriendSelectedListener {
    private ViewPager viewPager;
    private ImageView iv_left;
    private TextView tv_doctor;
    private TextView tv_friend;
    private TextView tv_commit;
    private DoctorFragment doctorFragment;
    private FriendFragment friendFragment;
    private BaseFragment[] fragments;
    private FragPagerAdapter fragPagerAdapter;
    private boolean isAddComment;
    /**
     * Shared by both pages in order of selection; every select call appends, so an item selected
     * twice is held twice.
     */
    private ArrayList<DoctorFriend> doctorFriendList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_friend);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_left = $(R.id.iv_left);
        tv_doctor = $(R.id.tv_doctor);
        tv_friend = $(R.id.tv_friend);
        tv_commit = $(R.id.tv_commit);
        viewPager = $(R.id.viewPager);
        registerOnClickListener(this, iv_left, tv_doctor, tv_friend, tv_commit);
        // Starts on the doctor tab to match the pager's first page, index 0.
        tv_doctor.setSelected(true);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Defaults to false when the extra is absent, which hides the commit button; INVISIBLE
        // still keeps its space in the layout.
        isAddComment = intent.getBooleanExtra("isAddComment", false);
        if (isAddComment) {
            tv_commit.setVisibility(View.VISIBLE);
        } else {
            tv_commit.setVisibility(View.INVISIBLE);
        }
        doctorFragment = DoctorFragment.getInstance(isAddComment);
        friendFragment = FriendFragment.getInstance(isAddComment);
        fragments = new BaseFragment[]{doctorFragment, friendFragment};
        fragPagerAdapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragPagerAdapter);
        // A limit equal to the page count (2) keeps both pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 counts as the friend page, since only two pages exist.
                if (position == 0) {
                    tv_doctor.setSelected(true);
                    tv_friend.setSelected(false);
                } else {
                    tv_friend.setSelected(true);
                    tv_doctor.setSelected(false);
                }
                super.onPageSelected(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // The back arrow leaves without sending the selection.
                AnimUtils.toRightAnim(jzContext);
                break;
            case R.id.tv_commit:
                Log.e("devuser", "size...." + doctorFriendList.size());
                Intent intent = new Intent();
                // The list is sent under "ChoseDoctorList" even when it is empty.
                intent.putParcelableArrayListExtra("ChoseDoctorList", doctorFriendList);
                AnimUtils.toRightForResult(jzContext, intent);
                break;
            case R.id.tv_doctor:
                // Changing the page also fires onPageSelected, which sets the same tab states; the
                // refresh reloads the page on every tap, even when that page is already showing.
                viewPager.setCurrentItem(0);
                tv_doctor.setSelected(true);
                tv_friend.setSelected(false);
                if (doctorFragment != null) {
                    doctorFragment.onRefresh();
                }
                break;
            case R.id.tv_friend:
                viewPager.setCurrentItem(1);
                tv_friend.setSelected(true);
                tv_doctor.setSelected(false);
                if (friendFragment != null) {
                    friendFragment.onRefresh();
                }
                break;

        }
        super.onClick(v);
    }

    @Override
    public void onDoctorSelected(DoctorFriend doctorFriend) {
        doctorFriendList.add(doctorFriend);
    }

    @Override
    public void onDoctorDelete(DoctorFriend doctorFriend) {
        // ArrayList.remove(Object) drops only the first entry equal to the argument, so a
        // duplicate from repeated selects stays; an item not in the list is ignored.
        if (doctorFriendList.size() > 0) {
            if (doctorFriendList.contains(doctorFriend)) {
                doctorFriendList.remove(doctorFriend);
            }
        }
    }

    @Override
    public void onFriendSelected(DoctorFriend doctorFriend) {
        doctorFriendList.add(doctorFriend);
    }

    @Override
    public void onFriendDelete(DoctorFriend doctorFriend) {
        // Picks from both pages share one list, so a friend removal can remove an equal entry that
        // the doctor page added.
        if (doctorFriendList.size() > 0) {
            if (doctorFriendList.contains(doctorFriend)) {
                doctorFriendList.remove(doctorFriend);
            }
        }
    }
}
