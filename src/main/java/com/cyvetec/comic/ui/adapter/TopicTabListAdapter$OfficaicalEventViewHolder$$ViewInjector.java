/*
 * Binds an OfficaicalEventViewHolder to a two-sided layout. Each of the left and right sides has
 * an image, a layout and a name view, and the row also has an outer layout plus the shared section
 * title and section-more views. itemLine comes first through the base injector. reset clears the
 * fields in the same order.
 */
package com.cyvetec.comic.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvetec.comic.R;

public class TopicTabListAdapter$OfficaicalEventViewHolder$$ViewInjector<T extends TopicTabListAdapter.OfficaicalEventViewHolder> extends TopicTabListAdapter$ItemLineHolder$$ViewInjector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // super.inject must stay first. Otherwise a subclass holder would reach its own lookups
        // with itemLine unset, and reset would no longer mirror inject.
        super.inject(finder, target, source);
        target.mOfficaicalEventLayout = finder.castView((View) finder.findRequiredView(source, R.id.officaical_event_layout, "field 'mOfficaicalEventLayout'"), R.id.officaical_event_layout, "field 'mOfficaicalEventLayout'");
        // Each castView checks the found view against the holder field's type. A mismatch throws,
        // and the message names the quoted field.
        target.mLeftImage = finder.castView((View) finder.findRequiredView(source, R.id.left_officaical_event_image, "field 'mLeftImage'"), R.id.left_officaical_event_image, "field 'mLeftImage'");
        target.mRightImage = finder.castView((View) finder.findRequiredView(source, R.id.right_officaical_event_image, "field 'mRightImage'"), R.id.right_officaical_event_image, "field 'mRightImage'");
        target.mLeftEventLayout = finder.castView((View) finder.findRequiredView(source, R.id.left_officaical_event_layout, "field 'mLeftEventLayout'"), R.id.left_officaical_event_layout, "field 'mLeftEventLayout'");
        target.mRightEventLayout = finder.castView((View) finder.findRequiredView(source, R.id.right_officaical_event_layout, "field 'mRightEventLayout'"), R.id.right_officaical_event_layout, "field 'mRightEventLayout'");
        // The name views use ids without the officaical prefix (left_event_name,
        // right_event_name), so renaming must keep these exact ids in the layout.
        target.mLeftEventName = finder.castView((View) finder.findRequiredView(source, R.id.left_event_name, "field 'mLeftEventName'"), R.id.left_event_name, "field 'mLeftEventName'");
        target.mRightEventName = finder.castView((View) finder.findRequiredView(source, R.id.right_event_name, "field 'mRightEventName'"), R.id.right_event_name, "field 'mRightEventName'");
        // The nine lookups stop at the first missing id, so a partial layout leaves only the
        // earlier fields filled.
        target.mSectionTitle = finder.castView((View) finder.findRequiredView(source, R.id.section_title, "field 'mSectionTitle'"), R.id.section_title, "field 'mSectionTitle'");
        target.mSectionMore = finder.castView((View) finder.findRequiredView(source, R.id.section_more, "field 'mSectionMore'"), R.id.section_more, "field 'mSectionMore'");
    }

    /**
     * Every field set in inject is nulled here, including the base itemLine via super.reset.
     */
    @Override public void reset(T target) {
        super.reset(target);
        target.mOfficaicalEventLayout = null;
        target.mLeftImage = null;
        target.mRightImage = null;
        target.mLeftEventLayout = null;
        target.mRightEventLayout = null;
        target.mLeftEventName = null;
        target.mRightEventName = null;
        target.mSectionTitle = null;
        target.mSectionMore = null;
    }
}
