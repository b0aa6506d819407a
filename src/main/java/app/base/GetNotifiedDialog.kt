/*
 * Builds a dialog from dialog_get_notified whose cancel and OK buttons are handled by
 * DispatchClickListener and MultiActionClickListener, each given code 2 and this fragment. The
 * content layout gets a rounded background in the theme's background colour, and the window
 * background is made transparent so only that rounded shape shows.
 */
package app.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.dialogs.MultiActionClickListener
import app.handlers.DispatchClickListener
import com.veltenia.hisnulmuslimbn.R

class GetNotifiedDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_get_notified, null)


        val builder = AlertDialog.Builder(requireContext())
        builder.setView(view)

        view.findViewById<TextView>(R.id.btn_cancel)
            .setOnClickListener(DispatchClickListener(2, this))
        view.findViewById<TextView>(R.id.btn_ok)
            .setOnClickListener(MultiActionClickListener(2, this))

        // Background change according to theme
        val attributes = requireContext().obtainStyledAttributes(R.style.AppTheme, intArrayOf(android.R.attr.colorBackground))
        // Falls back to 0, which is fully transparent, if the theme has no colorBackground.
        val backgroundColor = attributes.getColor(0, 0)
        attributes.recycle()
        // The corner radius reuses the padding_32 dimension, in pixels.
        val radius = resources.getDimensionPixelSize(R.dimen.padding_32).toFloat()
        val shape = GradientDrawable()
        shape.setColor(backgroundColor)
        shape.cornerRadius = radius
        val linearLayout = view.findViewById<LinearLayout>(R.id.linearLayoutId)
        linearLayout.background = shape

        val dialog = builder.create()
        // Without a transparent window background, the default dialog frame would show around the
        // rounded corners.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    companion object {
        internal const val DEFAULT_REQUEST = 0
    }
}
