/*
 * Writes a group member's name and colour onto a link row once the group document has been read.
 * Adapter, position and holder come from the listener. The method stops when the message list no
 * longer reaches that position or the holder now shows another row, and otherwise looks the
 * message's sender up in the group's members. Subclasses differ only in how they reach the
 * listener.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.ColorRes;

import com.google.firebase.firestore.DocumentSnapshot;

import app.data.Group;
import app.data.GroupMember;

import java.util.Map;

abstract class TextBinder {

    final TextLookupListener listener;

    TextBinder(TextLookupListener listener) {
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
                // The adapter maps the member's name_color value to a colour resource, and the
                // adapter's context resolves it.
                @ColorRes final int colorResId = SocialChatAdapter.getMemberColor(listener.adapter, member.getName_color());
                listener.holder.userNameText.setTextColor(listener.adapter.context.getColor(colorResId));
                String name = member.getName();
                if (name != null) {
                    listener.holder.userNameText.setText(name);
                    listener.holder.userNameText.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the label but keeps its space in the layout.
                    listener.holder.userNameText.setVisibility(View.INVISIBLE);
                }
            } else {
                // When the sender is not among the members, the label is dimmed to a third of full
                // opacity and set bold italic, with its colour and text unchanged.
                listener.holder.userNameText.setAlpha(0.33f);
                listener.holder.userNameText.setTypeface(null, Typeface.BOLD_ITALIC );
            }
        }
    }
}
