/*
 * Empty abstract base type, with lint's unknown-nullness check suppressed.
 */
package app.message;

import android.annotation.SuppressLint;

@SuppressLint("UnknownNullness")
public abstract class MessageComponent {
}
