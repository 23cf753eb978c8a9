/*
 * Binds the views of BookDetail2Activity's layout to the activity's fields and routes clicks on
 * twelve of them to the activity's onClick(View), using ButterKnife helpers. The constructor looks
 * up each id under a root view and casts it where the field has a specific type. For each
 * clickable view it also keeps the view in a private field of this binder. unbind() nulls the
 * activity's fields, then uses those kept views to detach the click listeners, and it can run only
 * once per binder. The constructor must run on the UI thread after the layout exists, and unbind()
 * only after the constructor has returned.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.AutoScrollViewPager;
import com.tormelin.commonlib.view.UserHeadView;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * One binder serves one activity instance: it holds that activity from construction until
 * unbind(), and a new binder is needed to bind again.
 */
public class BookDetail2Activity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind(), so a null here means the bindings
   * are gone and a second unbind() fails.
   */
  private BookDetail2Activity target;

  /**
   * This and the eleven fields below keep the clickable views apart from the activity's fields, so
   * unbind() can still reach them after it has nulled those fields.
   */
  private View viewSvipGroup;

  private View viewContent;

  private View viewLastChapter;

  private View viewUpdateTime;

  private View viewRewardGroup;

  private View viewFansGroup;

  private View viewToComment;

  private View viewRefreshTv;

  private View viewBannerGroup;

  private View viewAddShelfIm;

  private View viewReadNowTv;

  private View viewShowBookComment;

  /**
   * Searches the window's decor view, so it must be called after setContentView; otherwise the
   * first lookup finds nothing and throws.
   */
  @UiThread
  public BookDetail2Activity_ViewBinding(BookDetail2Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source can be any view whose subtree holds every listed id, such as an inflated root. No
   * lookup is optional, so a failure on one id stops the constructor and leaves the activity
   * partly bound.
   */
  @UiThread
  public BookDetail2Activity_ViewBinding(final BookDetail2Activity target, View source) {
    this.target = target;

    View view;
    // Every lookup is required. A missing id throws IllegalStateException naming the quoted field,
    // so the layout must keep every id listed here. navigationBar and content take their ids from
    // com.fenberen.pay.base.R and every other view from com.jr.changduxiaoshuo.R, so changing those
    // imports changes which id is looked up.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
    target.svipIcon = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.svip_icon, "field 'svipIcon'", ImageView.class);
    target.svipTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.svip_title, "field 'svipTitle'", TextView.class);
    target.svipSubTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.svip_sub_title, "field 'svipSubTitle'", TextView.class);
    // findRequiredView does no cast, so svipGroup may be any View subclass in the layout; the
    // message names both the field and the method so a missing id points at both.
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.svip_group, "field 'svipGroup' and method 'onClick'");
    target.svipGroup = view;
    viewSvipGroup = view;
    // ButterKnife's DebouncingOnClickListener drops a click that follows another debounced click
    // before the main thread has run the posted re-enable. Two fast taps, even on different views
    // here, therefore call onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view calls the same onClick(View), so that method must tell the views
        // apart by v.getId(). A new clickable id needs a case there as well as a binding here.
        target.onClick(v);
      }
    });
    target.bookName = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.book_name, "field 'bookName'", TextView.class);
    target.readNum = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.read_num, "field 'readNum'", TextView.class);
    target.wordCount = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.word_count, "field 'wordCount'", TextView.class);
    target.author = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.author, "field 'author'", TextView.class);
    target.classify = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.classify, "field 'classify'", TextView.class);
    target.scoreTv = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.score_tv, "field 'scoreTv'", TextView.class);
    target.rating = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.rating, "field 'rating'", MaterialRatingBar.class);
    target.extraScoreGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.extra_score_group, "field 'extraScoreGroup'", ConstraintLayout.class);
    target.extraScoreReads = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.extra_score_reads, "field 'extraScoreReads'", LinearLayout.class);
    target.extraScoreWorks = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.extra_score_works, "field 'extraScoreWorks'", LinearLayout.class);
    target.extraGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.extra_group, "field 'extraGroup'", LinearLayout.class);
    target.introduce = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.introduce, "field 'introduce'", TextView.class);
    // The view is found first and then cast, so viewContent and target.content are the same
    // object. A wrong type in the layout fails in castView with the 'content' message.
    view = Utils.findRequiredView(source, R.id.content, "field 'content' and method 'onClick'");
    target.content = Utils.castView(view, R.id.content, "field 'content'", TextView.class);
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.last_chapter, "field 'lastChapter' and method 'onClick'");
    target.lastChapter = Utils.castView(view, com.jr.changduxiaoshuo.R.id.last_chapter, "field 'lastChapter'", TextView.class);
    viewLastChapter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.update_time, "field 'updateTime' and method 'onClick'");
    target.updateTime = Utils.castView(view, com.jr.changduxiaoshuo.R.id.update_time, "field 'updateTime'", TextView.class);
    viewUpdateTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.contentLl = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.content_ll, "field 'contentLl'", LinearLayout.class);
    // The layout must hold an AutoScrollViewPager under this id; a plain ViewPager or another type
    // fails the cast and throws.
    target.addChapterRewardGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.add_chapter_reward_group, "field 'addChapterRewardGroup'", AutoScrollViewPager.class);
    // These lookups depend only on ids, so fans3, fans2 and fans1 could come in any order; the
    // order matters only for which missing id is reported first.
    target.fans3 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.fans_3, "field 'fans3'", UserHeadView.class);
    target.fans2 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.fans_2, "field 'fans2'", UserHeadView.class);
    target.fans1 = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.fans_1, "field 'fans1'", UserHeadView.class);
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.reward_group, "field 'rewardGroup' and method 'onClick'");
    target.rewardGroup = Utils.castView(view, com.jr.changduxiaoshuo.R.id.reward_group, "field 'rewardGroup'", LinearLayout.class);
    viewRewardGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.fans_group, "field 'fansGroup' and method 'onClick'");
    target.fansGroup = Utils.castView(view, com.jr.changduxiaoshuo.R.id.fans_group, "field 'fansGroup'", LinearLayout.class);
    viewFansGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.commentTitleTv = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.comment_title_tv, "field 'commentTitleTv'", TextView.class);
    target.commentCount = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.comment_count, "field 'commentCount'", TextView.class);
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.to_comment, "field 'toComment' and method 'onClick'");
    target.toComment = Utils.castView(view, com.jr.changduxiaoshuo.R.id.to_comment, "field 'toComment'", TextView.class);
    viewToComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.commentTitleGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.comment_title_group, "field 'commentTitleGroup'", LinearLayout.class);
    target.commentContentList = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.comment_content_list, "field 'commentContentList'", RecyclerView.class);
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.refresh_tv, "field 'refreshTv' and method 'onClick'");
    target.refreshTv = Utils.castView(view, com.jr.changduxiaoshuo.R.id.refresh_tv, "field 'refreshTv'", TextView.class);
    viewRefreshTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // banner gets only a field and no click listener; taps are handled on bannerGroup below.
    target.banner = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.banner, "field 'banner'", RoundedImageView.class);
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.banner_group, "field 'bannerGroup' and method 'onClick'");
    target.bannerGroup = Utils.castView(view, com.jr.changduxiaoshuo.R.id.banner_group, "field 'bannerGroup'", LinearLayout.class);
    viewBannerGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // similar1 to similar4 are bound as plain View with no cast, so their layout types can change
    // without changing this code.
    target.similar1 = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.similar_1, "field 'similar1'");
    target.similar2 = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.similar_2, "field 'similar2'");
    target.similar3 = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.similar_3, "field 'similar3'");
    target.similar4 = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.similar_4, "field 'similar4'");
    target.bookCover = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.book_cover, "field 'bookCover'", RoundedImageView.class);
    target.extern = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.extern, "field 'extern'", ImageView.class);
    target.introduceGroup = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.introduce_group, "field 'introduceGroup'", ConstraintLayout.class);
    target.contentGroup = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.content_group, "field 'contentGroup'");
    // addShelfIm is kept as a plain View, so the field gives no ImageView methods even though the
    // name suggests one.
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.add_shelf_im, "field 'addShelfIm' and method 'onClick'");
    target.addShelfIm = view;
    viewAddShelfIm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.read_now_tv, "field 'readNowTv' and method 'onClick'");
    target.readNowTv = Utils.castView(view, com.jr.changduxiaoshuo.R.id.read_now_tv, "field 'readNowTv'", TextView.class);
    viewReadNowTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.svipBtnOpen = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.svip_btn_open, "field 'svipBtnOpen'", TextView.class);
    target.similarTitle = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.similar_title, "field 'similarTitle'", TextView.class);
    target.peopleRate = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.people_rate, "field 'peopleRate'", TextView.class);
    target.similarGroup = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.similar_group, "field 'similarGroup'");
    target.notComment = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.not_comment, "field 'notComment'");
    // The field is spelled showbookComment, while the binder field is viewShowBookComment; both
    // hold the same view.
    view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.show_book_comment, "field 'showbookComment' and method 'onClick'");
    target.showbookComment = view;
    viewShowBookComment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetail2Activity target = this.target;
    // A second call finds target null and throws, so callers must call unbind() exactly once,
    // often in onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a call made while this one is still
    // running also sees null and throws.
    this.target = null;

    // Nulling these fields drops the activity's references to its views; code that reads any of
    // them after unbind() gets null.
    target.navigationBar = null;
    target.svipIcon = null;
    target.svipTitle = null;
    target.svipSubTitle = null;
    target.svipGroup = null;
    target.bookName = null;
    target.readNum = null;
    target.wordCount = null;
    target.author = null;
    target.classify = null;
    target.scoreTv = null;
    target.rating = null;
    target.extraScoreGroup = null;
    target.extraScoreReads = null;
    target.extraScoreWorks = null;
    target.extraGroup = null;
    target.introduce = null;
    target.content = null;
    target.lastChapter = null;
    target.updateTime = null;
    target.contentLl = null;
    target.addChapterRewardGroup = null;
    target.fans3 = null;
    target.fans2 = null;
    target.fans1 = null;
    target.rewardGroup = null;
    target.fansGroup = null;
    target.commentTitleTv = null;
    target.commentCount = null;
    target.toComment = null;
    target.commentTitleGroup = null;
    target.commentContentList = null;
    target.refreshTv = null;
    target.banner = null;
    target.bannerGroup = null;
    target.similar1 = null;
    target.similar2 = null;
    target.similar3 = null;
    target.similar4 = null;
    target.bookCover = null;
    target.extern = null;
    target.introduceGroup = null;
    target.contentGroup = null;
    target.addShelfIm = null;
    target.readNowTv = null;
    target.svipBtnOpen = null;
    target.similarTitle = null;
    target.peopleRate = null;
    target.similarGroup = null;
    target.notComment = null;
    target.showbookComment = null;

    // Each anonymous listener holds the activity, so removing it from its view drops that
    // reference. The kept views are used here because the activity fields above are already null.
    viewSvipGroup.setOnClickListener(null);
    viewSvipGroup = null;
    viewContent.setOnClickListener(null);
    viewContent = null;
    viewLastChapter.setOnClickListener(null);
    viewLastChapter = null;
    viewUpdateTime.setOnClickListener(null);
    viewUpdateTime = null;
    viewRewardGroup.setOnClickListener(null);
    viewRewardGroup = null;
    viewFansGroup.setOnClickListener(null);
    viewFansGroup = null;
    viewToComment.setOnClickListener(null);
    viewToComment = null;
    viewRefreshTv.setOnClickListener(null);
    viewRefreshTv = null;
    viewBannerGroup.setOnClickListener(null);
    viewBannerGroup = null;
    viewAddShelfIm.setOnClickListener(null);
    viewAddShelfIm = null;
    viewReadNowTv.setOnClickListener(null);
    viewReadNowTv = null;
    viewShowBookComment.setOnClickListener(null);
    viewShowBookComment = null;
  }
}
