package com.cydetra.flus.slidemenu;

import com.cydetra.flus.util.FlusActivity;

/**
 * An activity with the sliding menu; the subclass names the builder in setSlidingMenu().
 */
public abstract class ActivityBase extends FlusActivity {

	private SlidingMenuBuilderBase builder = null;

	/**
	 * The returned class must be a SlidingMenuBuilderBase with a public no-argument constructor,
	 * as it is made through newInstance.
	 */
	public abstract Class<?> setSlidingMenu();

	/**
	 * The menu wraps the window and looks up its views through the activity, so it is built
	 * right after the first content view is set.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only the first setContentView builds the menu; later calls keep the builder already
		// made.
		if (builder == null) {
			try {
				builder = (SlidingMenuBuilderBase) setSlidingMenu().newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			builder.createSlidingMenu(this);
		}
	}

	public void toggleMenuForActivity() {
		// Valid only after setContentView has built the menu; before that the builder is null.
		builder.getSlidingMenu().toggle();
	}
}
