/*
 * Shows the chat users supplied by a ContactListController in a RecyclerView, and swaps to an
 * empty-state view when the list has no entries. The view binding and the adapter are built in
 * onCreateView, while the controller exists only between onResume and onPause. The controller
 * pushes data back through setChatUsers, which replaces the adapter's whole contents. The back
 * button finishes the hosting activity.
 */
package ch.welvemex.novaalert.ui.novachat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.welvemex.androidbase.controller.novachat.ContactListController;
import ch.welvemex.androidbase.ui.novachat.ContactListUI;
import ch.welvemex.mobile.domain.ChatUser;
import ch.welvemex.novaalert.databinding.NovachatContactlistFragmentBinding;
import ch.welvemex.novaalert.databinding.NovachatContactlistItemBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends BaseFragment implements ContactListUI
{
    /**
     * View binding, set in onCreateView and cleared in onDestroyView, so it is null while no view
     * exists. The inner adapter also reads it to toggle the empty-state view.
     */
    private NovachatContactlistFragmentBinding b;
    private ContactListController controller;
    private ContactListAdapter contactListAdapter;

    public ContactListFragment()
    {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        b = NovachatContactlistFragmentBinding.inflate(inflater, container, false);
        setupRecyclerView(b.rcContactList);
        addButtonAnimation(b.llButtonContainer);
        contactListAdapter = new ContactListAdapter();
        b.rcContactList.setAdapter(contactListAdapter);
        // The button container is hidden right after the animation is attached, so it starts out
        // of view.
        b.llButtonContainer.setVisibility(View.GONE);
        b.btBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });

        return b.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        b = null;
    }

    @Override
    public void onResume()
    {
        // The controller is created before super.onResume and dropped in onPause, so a fresh
        // controller is bound to this UI on every resume.
        controller = createController(ContactListController.class, ContactListUI.class, this);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaches the controller from its background service and this UI, then drops the
        // reference; the next onResume builds a new one.
        controller.detachBackgroundServiceAndUI();
        controller = null;
    }


    @Override
    public void setChatUsers(List<ChatUser> users)
    {
        // Entry point for the controller's data; the whole list is replaced, not merged.
        contactListAdapter.updateItems(users);
    }

    class ContactListAdapter extends RecyclerView.Adapter<ContactListItem>
    {
        /**
         * The adapter's own list; updateItems clears and refills it, so the caller's list object
         * is not kept.
         */
        private final List<ChatUser> dataset = new ArrayList<>();

        @NonNull
        @Override
        public ContactListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new ContactListItem(NovachatContactlistItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ContactListItem contactListItem, int position)
        {
            ChatUser chatUser = dataset.get(position);
            contactListItem.b.tvName.setText(chatUser.getName());
            contactListItem.b.tvState.setText(chatUser.getStatus());
            contactListItem.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return dataset.size();
        }

        /**
         * Replaces all rows with newItems and then chooses which view is visible: an empty list
         * hides the RecyclerView and shows the empty-state view, otherwise the reverse. It uses
         * the fragment's binding, so it must run while the view exists. notifyDataSetChanged
         * redraws every row because no per-item diff is computed.
         */
        public void updateItems(List<ChatUser> newItems)
        {
            dataset.clear();
            dataset.addAll(newItems);
            if (dataset.isEmpty() == true)
            {
                b.rcContactList.setVisibility(View.GONE);
                b.vEmptyView.emptyList.setVisibility(View.VISIBLE);
            }
            else
            {
                b.rcContactList.setVisibility(View.VISIBLE);
                b.vEmptyView.emptyList.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }
    }

    private static class ContactListItem extends RecyclerView.ViewHolder
    {
        /**
         * Binding of a single row, separate from the fragment's own b field.
         */
        private final NovachatContactlistItemBinding b;

        ContactListItem(NovachatContactlistItemBinding b)
        {
            super(b.getRoot());
            this.b = b;
        }
    }
}
