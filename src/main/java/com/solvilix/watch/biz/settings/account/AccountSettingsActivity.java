/*
 * Lets the current user choose an avatar by tapping one of the image views in a container, and
 * keeps the choice per user through AvatarSettings. onCreate reads the user's stored level, makes
 * this activity the click listener of every child, and then highlights that level. Each tap saves
 * the tapped child's position as the new level and highlights it, so the order of the children
 * decides which level each image stores.
 */
package com.solvilix.watch.biz.settings.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvilix.watch.R;
import com.solvilix.watch.base.BaseActivity;
import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.account.UserInfoStore;
import com.solvilix.watch.cview.iv.WatchImageView;

public class AccountSettingsActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup avatarContainer;
    private ImageView avatarView;
    private AvatarSettings avatarSettings;
    private User user;

    public static Intent newIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    /**
     * Only the child at index gets the circle border, and its drawable is copied into the large
     * avatar view. Every child must be a WatchImageView, and index must be an existing child
     * position.
     */
    private void highlightAvatar(int index) {
        WatchImageView targetIv = (WatchImageView) avatarContainer.getChildAt(index);
        int childCount = avatarContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            WatchImageView itemView = (WatchImageView) avatarContainer.getChildAt(i);
            itemView.setCircleBorderEnable(i == index);
        }
        avatarView.setImageDrawable(targetIv.getDrawable());
    }

    @Override
    public void onClick(View view) {
        // indexOfChild gives -1 for a view that is not a direct child, and the range check rejects
        // that. The level is committed before the highlight changes.
        int tappedIndex = avatarContainer.indexOfChild(view);
        if (tappedIndex >= 0 && tappedIndex < avatarContainer.getChildCount()) {
            avatarSettings.saveAvatarLevel(user.id, tappedIndex);
            highlightAvatar(tappedIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        avatarView = findViewById(R.id.a7);

        user = UserInfoStore.getUser(this);
        avatarSettings = AvatarSettings.getInstance(this);
        int level = avatarSettings.getAvatarLevel(user.id);

        avatarContainer = findViewById(R.id.av);
        int childCount = avatarContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            avatarContainer.getChildAt(i).setOnClickListener(this);
        }

        highlightAvatar(level);
    }
}
