/*
 * Lets the user pick chat members from a list, then either creates a new named chat or adds the
 * picked users to an existing chat, depending on the new-chat flag in its arguments. A
 * CreateChatController, built in onResume and released in onPause, supplies candidate users
 * through setChatMembers. It reports the outcome through navigateToNewChat, goBackToChat or
 * setUnknownChat. Selections live in addedMembers, which the adapter reads to colour rows and
 * edits on each row tap; the create button sends that list to the controller. In add mode the name
 * field and the cancel button are hidden, and a header shows the existing chat's name.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.novachat.CreateChatController;
import ch.welvemex.androidbase.ui.novachat.CreateChatUI;
import ch.welvemex.mobile.common.AssertUtils;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.domain.ChatChannel;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.NovachatChatMemberItemBinding;
import ch.welvemex.novaalert.databinding.NovachatCreateChatFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CreateChatFragment extends BaseFragment implements CreateChatUI
{
    private NovachatCreateChatFragmentBinding b;
    private CreateChatController controller;
    /**
     * Users currently selected. Both the adapter (row colour and toggling) and the create button
     * share this list. It survives data refreshes from the controller because updateItems never
     * touches it.
     */
    private ArrayList<ChatUser> addedMembers = new ArrayList<>();
    private MemberListAdapter memberListAdapter;
    /**
     * -1 means there is no existing chat; add mode needs a real id.
     */
    private int chatId = -1;
    private boolean createNewChat;
    /**
     * Stores the id and the flag as arguments under the same keys the activity uses, so they
     * survive fragment recreation.
     */
    public static CreateChatFragment newInstance(int chatId, boolean createNewChat)
    {
        CreateChatFragment createChatFragment = new CreateChatFragment();
        Bundle args = new Bundle();
        args.putInt("ch.welvemex.chat-id", chatId);
        args.putBoolean("ch.welvemex.new-chat", createNewChat);
        createChatFragment.setArguments(args);
        return createChatFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        b = NovachatCreateChatFragmentBinding.inflate(inflater, container, false);
        //Receives data from parent activity (CreateChatActivity)
        chatId = getArguments().getInt("ch.welvemex.chat-id");
        createNewChat = getArguments().getBoolean("ch.welvemex.new-chat");
        //makes smooth animation
        addButtonAnimation(b.llChatButtonContainer);
        //creates recycler view for chat member list
        setupRecyclerView(b.rcMembersList);
        memberListAdapter = new MemberListAdapter();
        b.rcMembersList.setAdapter(memberListAdapter);

        addHideSoftKeyboardAndGoBackWorkaround(b.llBackContainer);
        // Add mode without a chat id has no chat to add members to, so it is flagged through
        // AssertUtils.ASSERT with a false condition.
        if(createNewChat == false && chatId == -1)
        {
            AssertUtils.ASSERT(false, "Something is wrong");
        }

        // The checks run in order. An empty name blocks only in create mode. An empty selection
        // then blocks in both modes, each with its own message. Only when both pass is the
        // keyboard hidden and the controller called. Example: in add mode with an empty name field
        // and two selected users, the first check is skipped and addMembersToChat runs with chatId
        // and both users.
        b.btCreateChat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //shows a toast when the chat name or the members are missing
                if (b.etChatName.getText().toString().isEmpty() == true && createNewChat == true)
                {
                    Toast.makeText(getActivity(), msg.getFirstEnterChatName(), Toast.LENGTH_LONG).show();
                }
                else if (addedMembers.isEmpty())
                {
                    if(createNewChat == true)
                    {
                        Toast.makeText(getActivity(), msg.getFirstChoseMemberBeforeCreateChat(), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), msg.getFirstChoseMemberBeforeAdd(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
                    if(createNewChat == true)
                    {
                        // The name is passed as typed; the empty check above compares the
                        // untrimmed text.
                        controller.createChat(b.etChatName.getText().toString(), addedMembers);
                    }
                    else
                    {
                        controller.addMembersToChat(chatId, addedMembers);
                    }
                }
            }
        });
        b.btCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hides the keyboard before leaving through the activity's back handling.
                hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
                getActivity().onBackPressed();
            }
        });
        // Add mode removes the name field and the cancel button, relabels the button and shows the
        // header that holds the chat name. The header separator is shown only below Lollipop (API
        // 21).
        if(createNewChat == false)
        {
            b.llChatNameContainer.setVisibility(View.GONE);
            b.btCancelButton.setVisibility(View.GONE);
            b.btCreateChat.setText(R.string.add_member);
            b.llHeader.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                b.llHeaderSeparator.setVisibility(View.GONE);
            }
            else
            {
                b.llHeaderSeparator.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            b.llHeader.setVisibility(View.GONE);
            b.llHeaderSeparator.setVisibility(View.GONE);
        }

        b.etChatName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Warns on every change while the text is at or above 100 characters; it only
                // shows a message and never shortens the text. The <x> placeholder in the string
                // resource is replaced with 100.
                if(editable.toString().length() >= 100)
                {
                    Toast.makeText(getActivity(), StringUtilities.replace(getResources().getString(R.string.max_x_chars_for_chatname), "<x>", 100 + ""), Toast.LENGTH_LONG).show();
                }
            }
        });

        return b.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared together with the view; b stays null until the next onCreateView.
        b = null;
    }

    @Override
    public void onResume()
    {
        // Create mode passes only true, while add mode passes false and the chat id. The
        // controller is rebuilt on every resume, before super.onResume.
        if(createNewChat == true)
        {
            controller = createController(CreateChatController.class, CreateChatUI.class, this, true);
        }
        else
        {
            controller = createController(CreateChatController.class, CreateChatUI.class, this, false, chatId);
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaches and drops the controller, so controller is null whenever the fragment is
        // paused; the create button calls it, which works only while the fragment is resumed.
        controller.detachBackgroundServiceAndUI();
        controller = null;
    }



    @Override
    public void navigateToNewChat(int chatId)
    {
        // Finishes this screen first, then opens ChatDetailActivity with the new chat id under the
        // same extra key. finish only marks the activity as finishing, so it can still start the
        // next one.
        getActivity().finish();
        Intent intent = new Intent(getActivity(), ChatDetailActivity.class);
        intent.putExtra("ch.welvemex.chat-id", chatId);
        getActivity().startActivity(intent);
    }

    @Override
    public void goBackToChat(int chatId)
    {
        // Closing this activity returns to the previous screen in the back stack; chatId is not
        // used.
        getActivity().finish();
    }

    @Override
    public void setUnknownChat()
    {
        // The controller could not resolve the chat; this is flagged through AssertUtils.ASSERT
        // with a false condition and nothing else is done.
        AssertUtils.ASSERT(false, "This should not have happened!");
    }

    @Override
    public void setChatMembers(List<ChatUser> chatUsers, ChatChannel chat)
    {
        memberListAdapter.updateItems(chatUsers);
        // The chat name header is filled only in add mode and only when the controller supplied a
        // chat.
        if(createNewChat == false && chat != null)
        {
            b.tvChatName.setText(chat.getName());
        }
    }

    private class MemberListAdapter extends RecyclerView.Adapter<ChatMemberListItem>
    {
        private final List<ChatUser> dataset = new ArrayList<>();

        public MemberListAdapter()
        {
        }

        @Override
        public ChatMemberListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new ChatMemberListItem(NovachatChatMemberItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChatMemberListItem memberListItem, int position)
        {
            ChatUser user = dataset.get(position);

            memberListItem.b.tvMemberName.setText(user.getName());
            // The colour is set from the current selection on every bind, because recycled rows
            // keep the colour of the user they showed before.
            if(addedMembers != null && addedMembers.contains(user))
            {
                memberListItem.b.llMemberItem.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            }
            else
            {
                memberListItem.b.llMemberItem.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.androidBackgroundColor));
            }
            memberListItem.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A tap toggles membership. A selected user is removed and the row gets the
                    // background colour; otherwise the user is appended and the row gets the
                    // primary colour. contains and remove rely on ChatUser equality, so a user
                    // object from a later refresh matches a selected one only if equals says so.
                    if(addedMembers != null && addedMembers.contains(user))
                    {
                        addedMembers.remove(user);
                        memberListItem.b.llMemberItem.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.androidBackgroundColor));
                    }
                    else
                    {
                        addedMembers.add(user);
                        memberListItem.b.llMemberItem.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return dataset.size();
        }

        /**
         * Replaces all candidates without touching addedMembers. An empty list hides the
         * RecyclerView and shows both the empty-state view and its container.
         */
        public void updateItems(List<ChatUser> newItems)
        {
            dataset.clear();
            dataset.addAll(newItems);
            if(dataset.isEmpty() == true)
            {
                b.rcMembersList.setVisibility(View.GONE);
                b.vEmptyView.emptyList.setVisibility(View.VISIBLE);
                b.llEmptyListContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                b.rcMembersList.setVisibility(View.VISIBLE);
                b.vEmptyView.emptyList.setVisibility(View.GONE);
                b.llEmptyListContainer.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }
    }

    private static class ChatMemberListItem extends RecyclerView.ViewHolder
    {
        private final NovachatChatMemberItemBinding b;

        public ChatMemberListItem(NovachatChatMemberItemBinding b)
        {
            super(b.getRoot());
            this.b = b;
        }
    }
}
