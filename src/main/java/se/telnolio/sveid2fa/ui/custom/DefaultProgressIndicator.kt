package se.telnolio.sveid2fa.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The app's busy indicator, an indeterminate progress bar.
 */
class DefaultProgressIndicator(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
