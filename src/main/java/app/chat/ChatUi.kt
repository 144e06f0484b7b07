/*
 * Renders chat channels with Jetpack Compose: ChannelIcon draws a round, bordered badge whose
 * color and glyph depend on the channel type, and both ChatChannelHeader and the list rows reuse
 * it. ChatChannelHeader shows one channel as a tappable 60dp bar with an optional hint line and a
 * mute mark. ChatChannelList lays channels out lazily, one row each. Each row has an overflow menu
 * that reports the chosen ChatAction through onChatAction. The only state is each row's remembered
 * menu flag; alarm colors and icons come from AlertStyles and alertIcon, with the AppConfig ignore
 * flags passed along.
 */
package app.chat

import alert.ui.AlertStyles
import alert.ui.alertIcon
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ch.welvemex.mobile.domain.ChatChannel
import ch.welvemex.mobile.com.xml.entities.novaCHAT.ChatChannelType as ChannelType
import app.config.AppConfig
import ch.welvemex.novaalert.R
import alert.ui.NavigationScreen
import alert.ui.showEmptyScreen
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

    @Composable
    fun ChannelIcon(modifier: Modifier = Modifier, channel: ch.welvemex.mobile.domain.ChatChannel, config: app.config.AppConfig) {
        // Alarm-process channels take the circle color from the channel's own color via
        // AlertStyles, with config.isIgnoreAlarmColor passed along; every other type uses the tag
        // color resource.
        val bkgColor = if (channel.type == ChannelType.ALARM_PROCESS) {
            AlertStyles.getAlertIconContainerColor(channel.color, config.isIgnoreAlarmColor)
        } else colorResource(R.color.tagColor)
        // カラーアイコンに境界線をつける
        Box(
            modifier = modifier.size(40.dp)
                .background(bkgColor, CircleShape)
                .border(1.dp, colorResource(R.color.textColor), CircleShape)
        ) {
            // The glyph fills the 40dp circle minus 5dp on each side, so every icon is drawn in a
            // centered 30dp square.
            val iconModifier = Modifier.align(Alignment.Center).fillMaxSize().padding(5.dp)
            // Any type other than these three leaves the circle empty, though it is still filled
            // and bordered.
            when (channel.type) {
                ChannelType.INDIVIDUAL -> Image(
                    painter = painterResource(R.drawable.person_24px),
                    contentDescription = "", modifier = iconModifier
                )
                ChannelType.GROUP -> Image(
                    painter = painterResource(R.drawable.group_24px),
                    contentDescription = "", modifier = iconModifier
                )
                // Unlike the person and group drawables, the alert glyph depends on the channel's
                // iconID and color and on both config ignore flags.
                ChannelType.ALARM_PROCESS -> alertIcon(
                    iconModifier,
                    channel.iconID, channel.color,
                    config.isIgnoreAlarmColor, config.isIgnoreAlarmIcon
                )
                else -> {}
            }
        }
    }
    @Composable
    fun ChatChannelHeader(channel: ch.welvemex.mobile.domain.ChatChannel, config: app.config.AppConfig, isDowned: Boolean, onChatClick: (ch.welvemex.mobile.domain.ChatChannel)->Unit) {
        // The whole bar is the tap target and hands this channel to onChatClick. Alarm-process
        // headers use the alert color at alpha 0.2f, a light tint, while other types use the
        // opaque tag color.
        Box (modifier = Modifier
            .fillMaxWidth()
            .clickable { onChatClick(channel) }
            .height(60.dp)
            .background(
                if (channel.type != ChannelType.ALARM_PROCESS) colorResource(R.color.tagColor)
                else AlertStyles.getAlertIconContainerColor(channel.color, config.isIgnoreAlarmColor, alpha = 0.2f)
            )
        ) {
            Row (modifier = Modifier.padding(dimensionResource(R.dimen.padding_5)).fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The row aligns its children to the top, so the icon and the text column center
                // themselves vertically one by one.
                ChannelIcon(Modifier.align(Alignment.CenterVertically), channel, config)
                // weight(1f) gives the text column whatever width the icon and the optional mute
                // mark leave, so a long name is cut with an ellipsis instead of pushing the mute
                // mark out of the bar.
                Column (modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = dimensionResource(R.dimen.padding_10), end = dimensionResource(R.dimen.padding_5)).weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // When collapsed, the name sits in a 40dp box, the same height as the icon, so
                    // the single line centers beside it. When isDowned is true, the box wraps its
                    // text so the name and the hint line stack inside the bar.
                    Box (modifier = Modifier.height(
                        if (isDowned) Dp.Unspecified else 40.dp
                    )) {
                        Text(
                            channel.name, color = colorResource(R.color.textColor),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1,
                            modifier = Modifier.align(Alignment.CenterStart)
                        )
                    }
                    // The tap-for-details hint appears only in the isDowned state, dimmed to 75%
                    // opacity.
                    if (isDowned) Text(
                        stringResource(R.string.MMT_TAP_TO_SEE_DETAILS),
                        color = colorResource(R.color.textColor),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1, modifier = Modifier.alpha(0.75f),
                    )

                }
                // The muted mark is shown only for group channels. Muted individual or
                // alarm-process channels show nothing here.
                if (channel.type == ChannelType.GROUP && channel.isMuted) {
                    Box(
                        modifier = Modifier.fillMaxHeight(),
                    ) {
                        Image(
                            painter = painterResource(R.drawable.notifications_off_24px),
                            contentDescription = "",
                            modifier = Modifier.size(30.dp).align(Alignment.CenterEnd)
                        )
                    }
                }
            }
            // ChatChannelHeaderの下に線を追加
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .height(1.dp)
                    .background(colorResource(R.color.grayColor))
            )
        }
    }

    /**
     * The chat list: one row per channel (icon, name, last message with its sender), tapping a row
     * opens the chat, its menu mutes, leaves or opens the alert of an alert chat. An empty list
     * shows the chat empty screen.
     */
    @Composable
    fun ChatChannelList(
        chats: List<ch.welvemex.mobile.domain.ChatChannel>,
        config: app.config.AppConfig,
        loadUserName: (Int) -> String,
        onChatAction: (ch.welvemex.mobile.domain.ChatChannel, ChatAction?) -> Unit,
        isMuted: (ch.welvemex.mobile.domain.ChatChannel) -> Boolean
    ) {
        // An empty list returns after the empty screen, so no LazyColumn is composed at all.
        if (chats.isEmpty()) {
            showEmptyScreen(NavigationScreen.Chat)
            return
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // No key is given, so rows are identified by position. A row's remembered menu flag
            // stays with its index if the list is reordered.
            items(chats) { chat ->
                ChatChannelRow(chat, config, loadUserName, onChatAction, isMuted(chat))
            }
        }
    }

    @Composable
    private fun ChatChannelRow(
        chat: ch.welvemex.mobile.domain.ChatChannel,
        config: app.config.AppConfig,
        loadUserName: (Int) -> String,
        onChatAction: (ch.welvemex.mobile.domain.ChatChannel, ChatAction?) -> Unit,
        hasAlert: Boolean
    ) {
        // Each row keeps its own menu flag in composition, and every menu item sets it to false
        // before reporting its action.
        var menuOpen by remember { mutableStateOf(false) }
        // An empty message list gives null here, and then the preview line is left out.
        val last = chat.messages.lastOrNull()
        // A tap anywhere on the row outside the menu glyph reports Navigate for this chat.
        Box(modifier = Modifier.fillMaxWidth().clickable { onChatAction(chat, ChatAction.Navigate) }) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(dimensionResource(R.dimen.padding_10)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ChannelIcon(Modifier, chat, config)
                Column(modifier = Modifier.padding(start = dimensionResource(R.dimen.padding_10)).weight(1f)) {
                    // The name is bold while isLastMessageReadByOwnUser is false. For example, an
                    // unread chat stands out as bold and a read one shows at normal weight.
                    Text(
                        chat.name, color = colorResource(R.color.textColor), fontSize = 16.sp,
                        fontWeight = if (chat.isLastMessageReadByOwnUser) FontWeight.Normal else FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                    // The preview is the sender name resolved by loadUserName, then ": ", then the
                    // content. For example, sender name N and content "Hi" give "N: Hi", cut to
                    // one line with an ellipsis.
                    if (last != null) Text(
                        loadUserName(last.originator) + ": " + last.content,
                        color = colorResource(R.color.textColor), fontSize = 14.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.alpha(0.75f)
                    )
                }
                // Wrapping the glyph and the menu in one Box anchors the dropdown to the glyph's
                // position.
                Box {
                    // The vertical-ellipsis glyph has its own clickable, which takes the tap, so
                    // opening the menu does not also report Navigate.
                    Text("\u22EE", color = colorResource(R.color.textColor), fontSize = 20.sp,
                        modifier = Modifier.clickable { menuOpen = true }.padding(dimensionResource(R.dimen.padding_5)))
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Only the label follows chat.isMuted. Both cases send ChatAction.Mute, so
                        // whoever handles onChatAction decides whether to mute or unmute.
                        DropdownMenuItem(text = { Text(stringResource(if (chat.isMuted) R.string.unmute else R.string.mute)) },
                            onClick = { menuOpen = false; onChatAction(chat, ChatAction.Mute) })
                        DropdownMenuItem(text = { Text(stringResource(R.string.leave_chat)) },
                            onClick = { menuOpen = false; onChatAction(chat, ChatAction.Leave) })
                        // The go-to-alert item is added only when hasAlert is true; otherwise the
                        // menu has just two items.
                        if (hasAlert) DropdownMenuItem(text = { Text(stringResource(R.string.chat_got_to_alert)) },
                            onClick = { menuOpen = false; onChatAction(chat, ChatAction.OpenAlert) })
                    }
                }
            }
            // The divider is aligned to the bottom of the Box, so it is drawn over the lower edge
            // of the padded row and separates it from the next one.
            HorizontalDivider(modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart))
        }
    }
