// Stand-in for support-v4's NotificationCompat (r7 has no BigTextStyle or build()): builds through the framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/** Takes the place of r7's class of the same name, which must come later on the classpath. */
public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setLargeIcon(Bitmap icon) {
			builder.setLargeIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setVibrate(long[] pattern) {
			builder.setVibrate(pattern);
			return this;
		}

		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setStyle(Style style) {
			// A null style throws here, while the support library's builder accepts null as no
			// style.
			builder.setStyle(style.toFramework());
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}

	public abstract static class Style {
		abstract Notification.Style toFramework();
	}

	public static class BigTextStyle extends Style {
		private CharSequence bigText;

		public BigTextStyle bigText(CharSequence text) {
			bigText = text;
			return this;
		}

		@Override
		Notification.Style toFramework() {
			return new Notification.BigTextStyle().bigText(bigText);
		}
	}
}
