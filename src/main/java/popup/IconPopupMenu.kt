package popup

import android.content.Context
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu

/** A pop-up menu anchored to [anchor] that shows its items' icons beside their titles. */
class IconPopupMenu(context: Context, anchor: View) : PopupMenu(context, anchor) {
    init {
        (menu as? MenuBuilder)?.setOptionalIconsVisible(true)
    }
}
