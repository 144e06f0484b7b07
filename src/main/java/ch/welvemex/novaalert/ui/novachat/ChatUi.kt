/*
 * Renders a channel header into a caller-supplied Compose view, wrapped in the app scaffold. Each
 * call to showChatChannelHeader replaces that view's content, and header clicks go straight back
 * to the caller's onChatClick.
 */
package ch.welvemex.novaalert.ui.novachat

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import app.chat.ChatChannelHeader
import app.ui.AppScaffold
import app.config.AppConfig
import ch.welvemex.mobile.domain.ChatChannel

abstract class ChatUi {

    companion object {
        /**
         * All of this lives in the companion, so callers need no ChatUi instance and can target
         * any ComposeView.
         */
        fun showChatChannelHeader(composeView: ComposeView, chat: ChatChannel, config: AppConfig, isWide: Boolean, onChatClick: (ChatChannel)->Unit) {
            composeView.setContent {
                HeaderScaffold(chat, config, isWide, onChatClick)
            }
        }

        @Composable
        private fun HeaderScaffold(chat: ChatChannel, config: AppConfig, isWide: Boolean, onChatClick: (ChatChannel)->Unit) {
            AppScaffold {
                HeaderContent(chat, config, isWide, onChatClick)
            }
        }

        @Composable
        private fun HeaderContent(chat: ChatChannel, config: AppConfig, isWide: Boolean, onChatClick: (ChatChannel)->Unit) {
            ChatChannelHeader(chat, config, isWide, onChatClick)
        }
    }



}
