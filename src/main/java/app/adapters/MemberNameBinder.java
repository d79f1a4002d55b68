/*
 * Turns a group snapshot into a sender label on an audio message row. It reads the listener's
 * holder, position and adapter, and shows the member's name in their color, or dims the label when
 * the sender is not a member.
 */
package app.adapters;

import android.graphics.Typeface;
import android.view.View;

import app.data.Group2;
import app.data.GroupMember;

import com.google.firebase.firestore.DocumentSnapshot;

abstract class MemberNameBinder {

  final CacheFetchListener cacheListener;

  MemberNameBinder(CacheFetchListener listener) {
    cacheListener = listener;
  }

  public void bindSnapshot(DocumentSnapshot result) {
      // A snapshot that maps to null leaves the view untouched.
      Group2 group2 = result.toObject(Group2.class);
      if (group2 != null) {
        // Stop if the holder now shows another row
        if (cacheListener.holder.getAdapterPosition() != cacheListener.position) {
          return;
        }
        try {
          // The member is looked up with the message's fromUserId as the key.
          GroupMember member = group2.getMembers().get(cacheListener.adapter.messages
              .get(cacheListener.position).getFromUserId());
          if (member != null) {

            cacheListener.holder.userNameText
                .setTextColor(cacheListener.adapter.context.
                    getColor(SocialChatAdapter.getMemberColor(cacheListener.adapter, member.getName_color())));

            String name = member.getName();
            if (name != null) {
              cacheListener.holder.userNameText.setVisibility(View.VISIBLE);
              cacheListener.holder.userNameText.setText(name);
            } else {
              cacheListener.holder.userNameText.setVisibility(View.INVISIBLE);
            }

          } else {
            // A sender missing from the group gets a faded, bold-italic label.
            cacheListener.holder.userNameText.setAlpha(0.33f);
            cacheListener.holder.userNameText.setTypeface(null, Typeface.BOLD_ITALIC);
          }
      } catch (IndexOutOfBoundsException ie) {
          ie.printStackTrace();
        }
      }
  }

}
