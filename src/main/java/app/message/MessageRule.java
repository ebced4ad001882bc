/*
 * Immutable display rules of an in-app message plus the mutable history inherited from
 * MessageRecord, made parcelable by hand. writeToParcel and CREATOR must walk the fields in
 * exactly the same order, and nullable strings and dates are framed by a flag int through the
 * private helpers. equals covers both rules and history, while hashCode covers only the rules, so
 * equal records still hash equally.
 */
package app.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A message record with its display rules.
 *
 * The message shows between startDate and endDate (either may be null), at most maxDisplays times
 * (-1: no limit), and at most frequencyLimit times per frequencyInterval periods of frequencyUnit
 * (1 year, 2 month, 3 week, 4 day, 5 hour; 0: no period). A rolling period starts at the last
 * display, otherwise at the start of the calendar period.
 */
public final class MessageRule extends MessageRecord {

    public static final Parcelable.Creator<MessageRule> CREATOR = new Parcelable.Creator<MessageRule>() {
        // Java evaluates constructor arguments left to right, so the reads inside the call consume
        // the parcel in order: id without a flag, then content, the two dates, four ints, and the
        // boolean stored as an int.
        @Override
        public MessageRule createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes.
            MessageRule rule = new MessageRule(in.readString(), readString(in), readDate(in), readDate(in),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt() != 0);
            // The history fields are not constructor parameters, so they are read after
            // construction, still in written order: lastDisplayed, displayCount,
            // periodDisplayCount, nextDisplayDate.
            rule.lastDisplayed = readDate(in);
            rule.displayCount = in.readInt();
            rule.periodDisplayCount = in.readInt();
            rule.nextDisplayDate = readDate(in);
            return rule;
        }

        @Override
        public MessageRule[] newArray(int size) {
            // Only allocates the array; its slots stay null.
            return new MessageRule[size];
        }
    };

    public final String id;
    public final String content;
    public final Date startDate;
    public final Date endDate;
    public final int maxDisplays;
    public final int frequencyLimit;
    public final int frequencyInterval;
    public final int frequencyUnit;
    public final boolean rollingPeriod;

    /**
     * Takes the values as given without checks; the history fields keep their defaults of null and
     * 0 until set.
     */
    public MessageRule(String id, String content, Date startDate, Date endDate, int maxDisplays,
                       int frequencyLimit, int frequencyInterval, int frequencyUnit, boolean rollingPeriod) {
        this.id = id;
        this.content = content;
        this.startDate = startDate;
        this.endDate = endDate;
        this.maxDisplays = maxDisplays;
        this.frequencyLimit = frequencyLimit;
        this.frequencyInterval = frequencyInterval;
        this.frequencyUnit = frequencyUnit;
        this.rollingPeriod = rollingPeriod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nullable values are preceded by a flag int: 1 means null and nothing follows, 0 means the
     * value follows. The read order in CREATOR must match.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // id is passed straight to Parcel.writeString with no flag, which matches the plain
        // readString in CREATOR; content and the dates use the flagged helpers.
        out.writeString(id);
        writeString(out, content);
        writeDate(out, startDate);
        writeDate(out, endDate);
        out.writeInt(maxDisplays);
        out.writeInt(frequencyLimit);
        out.writeInt(frequencyInterval);
        out.writeInt(frequencyUnit);
        // Stored as 1 or 0 and read back as true for any non-zero int.
        out.writeInt(rollingPeriod ? 1 : 0);
        // History is written after the rules, in the same order that CREATOR reads it after
        // building the rule.
        writeDate(out, lastDisplayed);
        out.writeInt(displayCount);
        out.writeInt(periodDisplayCount);
        writeDate(out, nextDisplayDate);
    }

    /**
     * Compares the rules and the display history; null equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MessageRule)) {
            return false;
        }
        MessageRule that = (MessageRule) o;
        // Two records with the same rules but different display counts are not equal.
        return same(id, that.id)
                && same(content, that.content)
                && same(startDate, that.startDate)
                && same(endDate, that.endDate)
                && maxDisplays == that.maxDisplays
                && frequencyLimit == that.frequencyLimit
                && frequencyInterval == that.frequencyInterval
                && frequencyUnit == that.frequencyUnit
                && rollingPeriod == that.rollingPeriod
                && same(lastDisplayed, that.lastDisplayed)
                && displayCount == that.displayCount
                && periodDisplayCount == that.periodDisplayCount
                && same(nextDisplayDate, that.nextDisplayDate);
    }

    @Override
    public int hashCode() {
        // Each field goes through the same multiply-then-xor step, and the boolean adds 1231 or
        // 1237, the values Boolean.hashCode uses. History is left out, so records that differ only
        // in history share a hash. This is allowed, since equal records always have equal rules.
        int h = 1;
        h = h * 1000003 ^ (id == null ? 0 : id.hashCode());
        h = h * 1000003 ^ (content == null ? 0 : content.hashCode());
        h = h * 1000003 ^ (startDate == null ? 0 : startDate.hashCode());
        h = h * 1000003 ^ (endDate == null ? 0 : endDate.hashCode());
        h = h * 1000003 ^ maxDisplays;
        h = h * 1000003 ^ frequencyLimit;
        h = h * 1000003 ^ frequencyInterval;
        h = h * 1000003 ^ frequencyUnit;
        h = h * 1000003 ^ (rollingPeriod ? 1231 : 1237);
        return h;
    }

    @Override
    public String toString() {
        return "MessageRule{id=" + id + ", content=" + content + ", startDate=" + startDate
                + ", endDate=" + endDate + ", maxDisplays=" + maxDisplays
                + ", frequencyLimit=" + frequencyLimit + ", frequencyInterval=" + frequencyInterval
                + ", frequencyUnit=" + frequencyUnit + ", rollingPeriod=" + rollingPeriod
                + ", lastDisplayed=" + lastDisplayed + ", displayCount=" + displayCount
                + ", periodDisplayCount=" + periodDisplayCount + ", nextDisplayDate=" + nextDisplayDate + "}";
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void writeString(Parcel out, String value) {
        // Flag 1 marks null and writes nothing else; flag 0 is followed by the string, and
        // readString reads the flag first.
        if (value == null) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
            out.writeString(value);
        }
    }

    private static String readString(Parcel in) {
        return in.readInt() == 0 ? in.readString() : null;
    }

    /**
     * A date travels as epoch milliseconds after a 0 flag, so no time zone is involved; null is a
     * lone 1.
     */
    private static void writeDate(Parcel out, Date value) {
        if (value == null) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
            out.writeLong(value.getTime());
        }
    }

    /**
     * Any flag other than 0 reads as null without taking more from the parcel.
     */
    private static Date readDate(Parcel in) {
        return in.readInt() == 0 ? new Date(in.readLong()) : null;
    }
}
