/*
 * Colours and names the sender on a message row once the group document has been read. Stale
 * results are dropped the same way as in the colour binders: the method stops when the list no
 * longer reaches the position or the holder shows another row. An empty name is treated like a
 * missing one. Null names, empty names and senders absent from the group all get the dimmed
 * bold-italic style, and visibility changes only when a name is shown.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.ColorRes;

import com.google.firebase.firestore.DocumentSnapshot;

import app.data.Group;
import app.data.GroupMember;

import java.util.Map;

abstract class NameFallbackBinder {

    final NameFallbackListener listener;

    NameFallbackBinder(NameFallbackListener listener) {
        this.listener = listener;
    }

    public void bindMemberName(DocumentSnapshot doc) {
        Group group = doc.toObject(Group.class);
        if (group != null) {
            // Stop if the message at this position is gone
            try {
                listener.adapter.messages.get(listener.position).getFromUserId();
            } catch (IndexOutOfBoundsException e) {
                return;
            }
            // Stop if the holder now shows another row
            if (listener.holder.getAdapterPosition() != listener.position) {
                // A detached holder reports -1 (RecyclerView.NO_POSITION), so it also stops here.
                return;
            }
            Map<String, GroupMember> members = group.getMembers();
            GroupMember member = members.get(listener.adapter.messages.get(listener.position).getFromUserId());
            if (member != null) {
                // The adapter maps name_color to a colour resource, and the adapter's context
                // resolves it to a colour.
                @ColorRes final int colorResId = SocialChatAdapter.getMemberColor(listener.adapter, member.getName_color());
                listener.holder.userNameText.setTextColor(listener.adapter.context.getColor(colorResId));
                String name = member.getName();
                // Example: a name of "" fails this test and is styled like a missing member,
                // whereas the other binders would show an empty visible label.
                if (name != null && !name.equals("")) {
                    listener.holder.userNameText.setVisibility(View.VISIBLE);
                    listener.holder.userNameText.setText(name);
                } else {
                    listener.holder.userNameText.setAlpha(0.33f);
                    listener.holder.userNameText.setTypeface(null, Typeface.BOLD_ITALIC );
                }
            } else {
                listener.holder.userNameText.setAlpha(0.33f);
                listener.holder.userNameText.setTypeface(null, Typeface.BOLD_ITALIC );
            }
        }
    }
}
