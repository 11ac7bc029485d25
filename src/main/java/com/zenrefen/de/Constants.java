package com.zenrefen.de;

import android.content.Context;

/**
 * The Class Constants contains keys
 *
 */
public final class Constants {

	//Twitter
	/** The Constant TWITTER_CONSUMER_KEY. */
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";

	/** The Constant TWITTER_CONSUMER_SECRET. */
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/** The Constant TWITTER_CONSUMER_KEY_DE. */
	public static final String TWITTER_CONSUMER_KEY_DE = "YOUR_TWITTER_CONSUMER_KEY_DE";

	/** The Constant TWITTER_CONSUMER_SECRET_DE. */
	public static final String TWITTER_CONSUMER_SECRET_DE = "YOUR_TWITTER_CONSUMER_SECRET_DE";

	//Facebook
	/** The Constant FACEBOOK_APP_ID. */
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/** The context. */
	private static Context context = ZenreFen.getAppContext();

	/** The Constant FACEBOOK_SHARE_MESSAGE. */
	public static final String FACEBOOK_SHARE_MESSAGE = context.getString(R.string.FacebookShareMessage);

	/** The Constant FACEBOOK_SHARE_LINK. */
	public static final String FACEBOOK_SHARE_LINK = context.getString(R.string.FacebookShareLink);

	/** The Constant FACEBOOK_SHARE_LINK_NAME. */
	public static final String FACEBOOK_SHARE_LINK_NAME = context.getString(R.string.FacebookShareLinkName);

	/** The Constant FACEBOOK_SHARE_LINK_DESCRIPTION. */
	public static final String FACEBOOK_SHARE_LINK_DESCRIPTION = context.getString(R.string.FacebookShareLinkDescription);

	/** The Constant FACEBOOK_SHARE_PICTURE. */
	public static final String FACEBOOK_SHARE_PICTURE = context.getString(R.string.FacebookSharePicture);

	/** The Constant FACEBOOK_SHARE_ACTION_NAME. */
	public static final String FACEBOOK_SHARE_ACTION_NAME = context.getString(R.string.FacebookShareActionName);

	/** The Constant FACEBOOK_SHARE_ACTION_LINK. */
	public static final String FACEBOOK_SHARE_ACTION_LINK = context.getString(R.string.FacebookShareActionLink);

	/** The Constant FACEBOOK_SHARE_IMAGE_CAPTION. */
	public static final String FACEBOOK_SHARE_IMAGE_CAPTION = context.getString(R.string.FacebookShareImageCaption);

	/** The Constant TWITTER_SHARE_MESSAGE. */
	public static final String TWITTER_SHARE_MESSAGE = context.getString(R.string.TwitterShareMessage);

	/** The Constant phone_home_fb_share_link. */
	public static final String phone_home_fb_share_link = context.getString(R.string.phoneHomeFBShareLink);

	/** The Constant tablet_home_fb_share_link. */
	public static final String tablet_home_fb_share_link = context.getString(R.string.tabletHomeFBShareLink);

	/** The Constant phone_home_twitter_share_link. */
	public static final String phone_home_twitter_share_link = context.getString(R.string.phoneHomeTwitterShareLink);

	/** The Constant tablet_home_twitter_share_link. */
	public static final String tablet_home_twitter_share_link = context.getString(R.string.tabletHomeTwitterShareLink);

	/** The Constant phone_home_email_share_link. */
	public static final String phone_home_email_share_link = context.getString(R.string.phoneHomeEmailShareLink);

	/** The Constant tablet_home_email_share_link. */
	public static final String tablet_home_email_share_link = context.getString(R.string.tabletHomeEmailShareLink);


	/** The Constant phone_package_fb_share_link. */
	public static final String phone_package_fb_share_link = context.getString(R.string.phonePackageFBShareLink);

	/** The Constant tablet_package_fb_share_link. */
	public static final String tablet_package_fb_share_link = context.getString(R.string.tabletPackageFBShareLink);

	/** The Constant phone_package_twitter_share_link. */
	public static final String phone_package_twitter_share_link = context.getString(R.string.phonePackageTwitterShareLink);

	/** The Constant tablet_package_twitter_share_link. */
	public static final String tablet_package_twitter_share_link = context.getString(R.string.tabletPackageTwitterShareLink);

	/** The Constant phone_package_email_share_link. */
	public static final String phone_package_email_share_link = context.getString(R.string.phonePackageEmailShareLink);

	/** The Constant tablet_package_email_share_link. */
	public static final String tablet_package_email_share_link = context.getString(R.string.tabletPackageEmailShareLink);


	/** The Constant phone_content_fb_share_link. */
	public static final String phone_content_fb_share_link = context.getString(R.string.phoneContactFBShareLink);

	/** The Constant tablet_content_fb_share_link. */
	public static final String tablet_content_fb_share_link = context.getString(R.string.tabletContactFBShareLink);

	/** The Constant phone_content_twitter_share_link. */
	public static final String phone_content_twitter_share_link = context.getString(R.string.phoneContentTwitterShareLink);

	/** The Constant tablet_content_twitter_share_link. */
	public static final String tablet_content_twitter_share_link = context.getString(R.string.tabletContentTwitterShareLink);

	/** The Constant phone_content_email_share_link. */
	public static final String phone_content_email_share_link = context.getString(R.string.phoneContentEmailShareLink);

	/** The Constant tablet_content_email_share_link. */
	public static final String tablet_content_email_share_link = context.getString(R.string.tabletContentEmailShareLink);

	/**
	 * Instantiates a new constants.
	 */
	private Constants() {
	}

    /**
     * The Class Extra.
     */
    public static final class Extra {

        /** The Constant POST_MESSAGE. */
        public static final String POST_MESSAGE = "com.nostra13.socialsharing.extra.POST_MESSAGE";

        /** The Constant POST_PHOTO. */
        public static final String POST_PHOTO = "com.nostra13.socialsharing.extra.POST_PHOTO";

        /** The Constant POST_LINK. */
        public static final String POST_LINK = "com.nostra13.socialsharing.extra.POST_LINK";

        /** The Constant POST_LINK_NAME. */
        public static final String POST_LINK_NAME = "com.nostra13.socialsharing.extra.POST_LINK_NAME";

        /** The Constant POST_LINK_DESCRIPTION. */
        public static final String POST_LINK_DESCRIPTION = "com.nostra13.socialsharing.extra.POST_LINK_DESCRIPTION";

        /** The Constant POST_PHOTO_DATE. */
        public static final String POST_PHOTO_DATE = "com.nostra13.socialsharing.extra.POST_PHOTO_DATE";

        /** The Constant POST_PICTURE. */
        public static final String POST_PICTURE = "com.nostra13.socialsharing.extra.POST_PICTURE";
    }

	/**
	 * The Class RequestCode.
	 */
	public class RequestCode {

		/** The Constant PURCHASE_EXERCISES. */
		public static final int PURCHASE_EXERCISES = 1101;

		/** The Constant REFERS_RECENTS. */
		public static final int REFERS_RECENTS = 11;
	}

	/**
	 * The Class ValueOf.
	 */
	public class ValueOf {

		/** The Constant STRUCTURE_ID. */
		public static final String STRUCTURE_ID = "StructureId";

		/** The Constant EXERCISE_ID. */
		public static final String EXERCISE_ID = "ExerciseId";

		/** The Constant THEORY_ID. */
		public static final String THEORY_ID = "TheoryId";

		/** The Constant IS_BULK_PURCHASE. */
		public static final String IS_BULK_PURCHASE = "IsBulkPurchase";

		/** The Constant CONTNET_TARGET. */
		public static final String CONTNET_TARGET = "ContnetTarget";

		/** The Constant STRUCTURE_NAME. */
		public static final String STRUCTURE_NAME = "StructureName";
	}

	/**
	 * Package names for inapp purchases
	 */

	public class purchasePackgeNameOf {

        /** The Constant PURCHASE_10_EXERCISES. */
        public static final String PURCHASE_10_EXERCISES = "com.zenrefen.de.10credits";

		/** The Constant PURCHASE_25_EXERCISES. */
		public static final String PURCHASE_25_EXERCISES = "com.zenrefen.de.25credits";

		/** The Constant PURCHASE_100_EXERCISES. */
		public static final String PURCHASE_100_EXERCISES = "com.zenrefen.de.100credits";

		/** The Constant PURCHASE_ALL_EXERCISES. */
		public static final String PURCHASE_ALL_EXERCISES = "com.zenrefen.de.allcredits";

	}
}
