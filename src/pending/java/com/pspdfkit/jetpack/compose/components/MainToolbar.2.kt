@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package com.pspdfkit.jetpack.compose.components

import android.annotation.SuppressLint
import android.view.MenuItem.SHOW_AS_ACTION_ALWAYS
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.ColorFilter
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiColorScheme
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.compose.theme.getUiColors
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.ui.menu.a_2
import com.pspdfkit.internal.ui.menu.b_2
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import kotlinx.coroutines.launch
import theme.ProvideColorScheme

/**
 * The top App bar that hosts customizable PSPDFKit [TopAppBar].
 *
 * @param documentState The [DocumentState] that controls the toolbar.
 * @param scheme Optional [UiColorScheme] color scheme to customize PSPDFKit Jetpack Compose UI.
 * @param customTitle The composable slot to render a custom title.
 * @param navigationIcon The composable slot to render a custom navigation icon.
 * @param actions The composable slot that provides access to the [RowScope] to customize the default right side actions.
 * @param overFlowActions An optional composable appended to the default overflow menu rather than replacing it.
 * @param onHeightChanged Optional callback invoked with the toolbar height in pixels whenever it changes.
 */
@ExperimentalPSPDFKitApi
@Composable
fun MainToolbar(
    modifier: Modifier = Modifier,
    documentState: DocumentState,
    scheme: UiColorScheme? = getUiColors(),
    customTitle: (@Composable (title: String) -> Unit)? = null,
    navigationIcon: @Composable (contentColor: Color) -> Unit = {},
    actions: @Composable (RowScope.(contentColor: Color) -> Unit) = {},
    overFlowActions: @Composable (ColumnScope.(contentColor: Color) -> Unit)? = null,
    onHeightChanged: ((heightPx: Int) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Coroutines launched here are cancelled when MainToolbar leaves composition.
    val coroutine = rememberCoroutineScope()
    // A mutable state that controls expansion of the drop-down menu.
    val expanded = remember { mutableStateOf(false) }
    // The current menu configuration.
    val menuConfiguration by documentState.menuConfigurationState.collectAsState()
    // Sets up communication between MainToolbar and the fragment to sync menu changes.
    LaunchedEffect(documentState.fragment) {
        // The effect reruns whenever the fragment changes and does nothing while it is null. A
        // non-null fragment must be a ComposePdfFragment, or the cast throws.
        if (documentState.fragment != null) {
            (documentState.fragment as ComposePdfFragment).apply {
                a { ->
                    coroutine.launch { documentState.updateConfiguration() }
                    // This call sits inside the outer callback, so it runs each time that callback
                    // runs, not once when the effect starts.
                    a { isExpanded -> expanded.value = isExpanded }
                }
            }
        }
    }
    // A state to cache a document's title and sync this value with the [PdfUiFragment]
    val titleName =
        remember(documentState.title) {
            // Recomputed only when documentState.title changes. The configured activity title wins
            // over the document title, and the title is an empty string when both are null.
            mutableStateOf(documentState.configuration.activityTitle ?: documentState.title ?: "")
        }
    val titleInActionBar =
        remember {
            // Read once and kept for as long as the toolbar stays in composition. A later change
            // to the resource value is not picked up.
            mutableStateOf(
                context.resources.getBoolean(R.bool.pspdf__display_document_title_in_actionbar),
            )
        }

    // Last measured toolbar height in pixels.
    val toolbarHeight = remember { mutableIntStateOf(0) }
    // Menu items shown as actions. Updates occur when the menu configuration changes.
    val actionIcons = remember(menuConfiguration) { mutableStateOf(menuConfiguration.getActionMenu()) }
    // Menu items shown in the overflow menu. Updates occur when the menu configuration changes.
    val overFlowIcons = remember(menuConfiguration) { mutableStateOf(menuConfiguration.getHiddenMenu()) }

    // Apply the [UiColorScheme] to the toolbar content.
    ProvideColorScheme(scheme) {
        // The height is measured on this column, so the reported value includes the title strip
        // below the app bar as well as the app bar.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier =
                Modifier.onGloballyPositioned { coordinates ->
                    if (onHeightChanged != null && toolbarHeight.intValue != coordinates.size.height) {
                        // The cache is written before the callback, so another layout pass at the
                        // same height does not report again. With no callback the cache stays at
                        // 0.
                        toolbarHeight.intValue = coordinates.size.height
                        onHeightChanged(toolbarHeight.intValue)
                    }
                },
        ) {
            // Drop-down menu that holds the overflow menu items.
            Box(
                modifier =
                    modifier
                        .fillMaxWidth(),
                contentAlignment = Alignment.TopEnd,
            ) {
                // The inner box shrinks to its content at the top end, so the drop-down menu is
                // anchored at the right edge rather than the left.
                Box(
                    modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.TopEnd),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A click closes the menu before the view is toggled, so the menu never stays
                    // open over the toggled view.
                    DropDownBox(
                        expanded.value,
                        overFlowIcons.value,
                        overFlowActions = overFlowActions ?: {},
                        onDismissRequest = { expanded.value = false },
                        menuConfiguration,
                        onClick = { id ->
                            expanded.value = false
                            documentState.toggleView(id)
                        },
                    )
                }
            }
            // The toolbar itself.
            TopAppBar(
                title = {
                    if (customTitle != null) {
                        customTitle(titleName.value)
                    } else {
                        // Without a custom title, the app bar shows the title only when the
                        // resource flag is set. Otherwise TitleBar may show it below.
                        if (titleInActionBar.value) {
                            Text(
                                text = titleName.value,
                                color = UiTheme.colors.mainToolbar.textColor,
                            )
                        }
                    }
                },
                modifier =
                    Modifier
                        .zIndex(1f),
                navigationIcon = { navigationIcon(Color(menuConfiguration.c())) },
                actions = {
                    actionIcons.value.forEach { item ->
                        IconButton(onClick = { if (menuConfiguration.a(item)) documentState.toggleView(item) }) {
                            Icon(
                                painter = painterResource(id = menuConfiguration.f(item)),
                                contentDescription = menuConfiguration.d(item),
                                tint = Color(menuConfiguration.g(item)).copy(menuConfiguration.e(item)),
                            )
                        }
                    }
                    // The actions lambda
                    actions(Color(menuConfiguration.c()))
                    if (overFlowIcons.value.isNotEmpty() || overFlowActions != null) {
                        // The overflow button exists only when there are hidden items or custom
                        // overflow actions. Without either, the menu cannot be opened from here.
                        IconButton(onClick = { expanded.value = !expanded.value }) {
                            Icon(
                                painter = painterResource(id = R.drawable.pspdf__ic_more),
                                contentDescription = null,
                            )
                        }
                    }
                },
                backgroundColor = UiTheme.colors.mainToolbar.backgroundColor,
                elevation = 4.dp,
            )
            // Shown only when the title is not in the app bar and the configuration enables the
            // title overlay, so the title never appears twice.
            TitleBar(titleInActionBar.value, titleName.value, documentState.configuration)
        }
    }
}

/**
 * A separate title strip under the app bar, in the toolbar background color.
 */
@Composable
private fun TitleBar(
    isTitleInActionBar: Boolean,
    title: String?,
    configuration: PdfActivityConfiguration,
) {
    title?.apply {
        // Both conditions must hold: the title is not already in the app bar, and the overlay is
        // enabled in the configuration.
        if (!isTitleInActionBar && configuration.isShowDocumentTitleOverlayEnabled) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(UiTheme.colors.mainToolbar.backgroundColor)
                        .padding(16.dp, 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Long titles wrap to at most two lines.
                Text(
                    text = title.toString(),
                    color = UiTheme.colors.mainToolbar.titleTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                )
            }
        }
    }
}

/**
 * Menu items aggregation logic. This function returns those menu items that are always shown as actions in the main toolbar.
 *
 * @receiver a [a_2.a_3] instance controlling interactions of the toolbar.
 */
private fun a_2.a_3.getActionMenu() = defaultMenuItemIds.filter { c(it) == SHOW_AS_ACTION_ALWAYS }

/**
 * Menu items aggregation logic. This function returns those menu items that go into the overflow menu of the main toolbar.
 *
 * @receiver a [a_2.a_3] instance controlling interactions of the toolbar.
 */
private fun a_2.a_3.getHiddenMenu() = defaultMenuItemIds.filter { c(it) != SHOW_AS_ACTION_ALWAYS }

// Overflow drop-down menu of the main toolbar.
@Composable
private fun DropDownBox(
    expanded: Boolean,
    menuItems: List<Int>,
    overFlowActions: @Composable (ColumnScope.(contentColor: Color) -> Unit),
    onDismissRequest: () -> Unit,
    configuration: b_2,
    onClick: (id: Int) -> Unit,
) {
    // Drop-down menu styled with the toolbar popup colors.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier =
            Modifier
                .background(UiTheme.colors.mainToolbar.popup.backgroundColor),
    ) {
        menuItems.forEachIndexed { _, item ->
            DropdownMenuItem(onClick = { if (configuration.a(item)) onClick(item) }) {
                Image(
                    painter = painterResource(id = configuration.f(item)),
                    contentDescription = configuration.d(item),
                    alpha = configuration.e(item),
                    colorFilter = ColorFilter.tint(color = Color(configuration.g(item))),
                )
                Spacer(Modifier.width(8.dp))
                // A null label becomes an empty string, so the item still shows its icon.
                Text(text = configuration.d(item) ?: "", color = UiTheme.colors.mainToolbar.textColor)
            }
        }
        // Custom overflow actions come after the default items and get the same content color as
        // the toolbar actions.
        overFlowActions(Color(configuration.c()))
    }
}
