/*
 * Decides whether a message rule may be displayed and updates its display counters once shown,
 * saving them through the SQL message store. syncFromStore copies saved counters onto a freshly
 * loaded record, shouldShow checks content, date window, lifetime limit and period limit, and
 * recordShown increments counts and computes the next allowed display date. Records are cast to
 * MessageRule and stores to their SQL classes, so callers must pass those types.
 */
package app.message;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.ui.ImpressionStore;
import app.ui.Logger;
import app.ui.MessageStore;
import app.ui.MessagingContext;
import app.ui.SqlImpressionStore;
import app.ui.SqlMessageStore;
import app.ui.event.EventContext;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("UnknownNullness")
public final class MessageUtils {
	public static final String TAG = MessageLog.TAG;

	// A rule with an interval and unit but no count allows one display per period.
	public static int effectiveCount(MessageRecord record) {
		// Example: limit 0, interval 2, unit 4 gives 1; limit 3 gives 3; limit 0 with interval 0
		// stays 0.
		int count = ((MessageRule) record).frequencyLimit;
		return count <= 0 && ((MessageRule) record).frequencyInterval > 0 && ((MessageRule) record).frequencyUnit != 0 ? 1 : count;
	}

	/**
	 * Lifetime counters are copied whenever a stored row exists; the period count and next date
	 * are copied only when the stored unit matches, so a changed unit keeps the incoming record's
	 * period values.
	 */
	public static void syncFromStore(MessageRecord record, MessageStore store, EventContext context) {
		MessageRecord stored = ((SqlMessageStore) store).find((((MessageRule) record).id), context);
		if (stored != null) {
			record.lastDisplayed = stored.lastDisplayed;
			record.displayCount = stored.displayCount;
			if (((MessageRule) record).frequencyUnit == ((MessageRule) stored).frequencyUnit) {
				record.periodDisplayCount = stored.periodDisplayCount;
				record.nextDisplayDate = stored.nextDisplayDate;
			}
		}
	}

	public static boolean shouldShow(MessageRecord record, MessagingContext context) {
		try {
			// Blank content hides the message; null content throws and is caught below, which also
			// returns false.
			if (TextUtils.isEmpty(((MessageRule) record).content.trim())) {
				return false;
			}
			Date now = new Date();
			MessageStore messageStore = context.messageStore();

			// Checks run in this order, so an expired message is removed from both stores before
			// any other rule is looked at.
			if (((MessageRule) record).endDate != null && ((MessageRule) record).endDate.before(now)) {
				// expired: drop the message and its impressions
				((SqlMessageStore) messageStore).delete(SqlMessageStore.where("%s = ?", "id"), new String[]{((MessageRule) record).id});
				ImpressionStore impressionStore = context.impressionStore();
				((SqlImpressionStore) impressionStore).delete(String.format(Locale.ENGLISH, "%s = ?", "message_id"), new String[]{((MessageRule) record).id});
				return false;
			} else if (((MessageRule) record).startDate != null && ((MessageRule) record).startDate.after(now)) {
				return false;
			} else if (((MessageRule) record).maxDisplays > -1 && record.displayCount >= ((MessageRule) record).maxDisplays) {
				return false;
			} else {
				int effectiveCount = effectiveCount(record);
				// Any next display date still in the future hides the message until it passes.
				if (effectiveCount > -1 && record.periodDisplayCount >= effectiveCount && record.nextDisplayDate != null && now.before(record.nextDisplayDate)) {
					return false;
				} else if (record.nextDisplayDate != null && now.before(record.nextDisplayDate)) {
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception e) {
			Logger.log("Failed to determine is message should be shown.");
			return false;
		}
	}

	public static void recordShown(MessageRecord record, MessagingContext context) {
		long periodMillis = 0;
		Date now = new Date();
		record.lastDisplayed = now;
		record.displayCount++;
		int effectiveCount = effectiveCount(record);
		// Period tracking needs a non-negative effective count and interval and a nonzero unit;
		// otherwise only lastDisplayed and displayCount change.
		if (effectiveCount > -1 && ((MessageRule) record).frequencyInterval > -1) {
			if (((MessageRule) record).frequencyUnit != 0) {
				// A next display date that has passed ends the period, so a new one starts counting.
				if (record.nextDisplayDate != null && !now.before(record.nextDisplayDate)) {
					record.periodDisplayCount = 0;
					record.nextDisplayDate = null;
				}
				record.periodDisplayCount++;
				// The period closes once the count reaches the rule's raw frequencyLimit.
				if (record.periodDisplayCount >= ((MessageRule) record).frequencyLimit) {
					// units: 1 year, 2 month, 3 week, 4 day, 5 hour
					switch (((MessageRule) record).frequencyUnit) {
						case 1:
							periodMillis = TimeUnit.DAYS.toMillis(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR));
							break;
						case 2:
							periodMillis = TimeUnit.DAYS.toMillis(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
							break;
						case 3:
							periodMillis = TimeUnit.DAYS.toMillis(7);
							break;
						case 4:
							periodMillis = TimeUnit.DAYS.toMillis(1);
							break;
						case 5:
							periodMillis = TimeUnit.HOURS.toMillis(1);
							break;
					}
					// Example: unit 4 with interval 2 gives now plus two days; an unlisted unit
					// leaves periodMillis at 0, so the next date equals now. Year and month
					// lengths come from the current year and month.
					long nextShown = now.getTime() + (((MessageRule) record).frequencyInterval * periodMillis);
					record.nextDisplayDate = new Date(nextShown);
					if (!((MessageRule) record).rollingPeriod) {
						// align the next display time to the start of the period
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(record.nextDisplayDate.getTime());
						calendar.set(Calendar.MILLISECOND, 0);
						calendar.set(Calendar.SECOND, 0);
						switch (((MessageRule) record).frequencyUnit) {
							case 1:
								calendar.set(Calendar.MONTH, Calendar.JANUARY);
								calendar.set(Calendar.DAY_OF_MONTH, 1);
								calendar.set(Calendar.HOUR_OF_DAY, 0);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 2:
								calendar.set(Calendar.DAY_OF_MONTH, 1);
								calendar.set(Calendar.HOUR_OF_DAY, 0);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 3:
								calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
								calendar.set(Calendar.HOUR_OF_DAY, 0);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 4:
								calendar.set(Calendar.HOUR_OF_DAY, 0);
								calendar.set(Calendar.MINUTE, 0);
								break;
							case 5:
								calendar.set(Calendar.MINUTE, 0);
								break;
						}
						// Example: a daily rule whose raw next date is 14:37 on the 5th becomes
						// 00:00 on the 5th; seconds and milliseconds are zeroed for every unit.
						record.nextDisplayDate = calendar.getTime();
					}
				}
			}
		}
		// Example: effective count 1 with a period count of 2 resets the count to 0 before the
		// record is saved.
		if (record.periodDisplayCount > -1 && effectiveCount > -1 && record.periodDisplayCount > effectiveCount) {
			record.periodDisplayCount = 0;
		}
		((SqlMessageStore) context.messageStore()).save(record, context.eventContext);
	}
}
