/*
 * Writes the sender's name onto a video row once the group document has been read. Unlike the
 * colour binders, it leaves the text colour alone. It checks only that the holder still shows the
 * listener's position. If that position lies past the end of the message list, the resulting
 * IndexOutOfBoundsException is caught and printed, so the row is left unchanged.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.View;

import app.data.Group;
import app.data.GroupMember;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

abstract class NameBinder {

    final NameLookupListener listener;

    NameBinder(NameLookupListener listener) {
        this.listener = listener;
    }

    public void bindMemberName(DocumentSnapshot doc) {
        Group group = doc.toObject(Group.class);
        if (group != null) {
            // Stop if the holder now shows another row
            if (listener.holder.getAdapterPosition() != listener.position) {
                // A detached holder reports -1 (RecyclerView.NO_POSITION), so it also ends the
                // method here.
                return;
            }
            try {
                Map<String, GroupMember> members = group.getMembers();
                GroupMember member = members.get(listener.adapter.messages.get(listener.position).getFromUserId());
                if (member != null) {
                    String name = member.getName();
                    if (name != null) {
                        // Here the text is set before visibility is changed, and the label is
                        // reached through VideoViewHolder's static accessor rather than a field.
                        SocialChatAdapter.VideoViewHolder.getUserNameText(listener.holder).setText(name);
                        SocialChatAdapter.VideoViewHolder.getUserNameText(listener.holder).setVisibility(View.VISIBLE);
                    } else {
                        SocialChatAdapter.VideoViewHolder.getUserNameText(listener.holder).setVisibility(View.INVISIBLE);
                    }
                } else {
                    // When the sender is not in the group, the label is dimmed to a third of full
                    // opacity and set bold italic, and any earlier text stays.
                    SocialChatAdapter.VideoViewHolder.getUserNameText(listener.holder).setAlpha(0.33f);
                    SocialChatAdapter.VideoViewHolder.getUserNameText(listener.holder).setTypeface(null, Typeface.BOLD_ITALIC );
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
