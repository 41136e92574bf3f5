/*
 * Tracks a group of radio-style containers that each carry a string id in their view tag, and
 * forwards select and delete taps to one listener together with that id. Callers register each
 * container with listenTo and mark the chosen one with setSelectedRadio. After the listener's
 * delete attempt, they call deleteRadioView on success or failedDeleting to close the swipe
 * button. Only registered containers are affected.
 */
package com.obvizo.v2.commerce.core.users.profile;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopRadioGroupHandler
{
    /**
     * The callbacks call this without a null check, so it must be non-null.
     */
    private OnRadioClickListener radioClickListener;
    private List<ShopRadioButtonContainer> mRadioContainers;
    private boolean isDeleteEnabled;

    public interface OnRadioClickListener
    {
        void onRadioClick(String id, View view);
        void onRadioDelete(String id, View view);
    }

    public ShopRadioGroupHandler(OnRadioClickListener listener, boolean hasDelete)
    {
        mRadioContainers = new ArrayList<ShopRadioButtonContainer>();
        this.radioClickListener = listener;
        this.isDeleteEnabled = hasDelete;
    }

    /**
     * The id goes into the view tag, which later lookups compare with contentEquals. Registering
     * the same id twice keeps both containers. Delete permission starts at the group flag and is
     * refined by setSelectedRadio.
     */
    public void listenTo(final ShopRadioButtonContainer radioContainer, final String id)
    {
        radioContainer.setTag(id);
        radioContainer.setActionCallback(new ShopRadioButtonContainer.ShopRadioButtonCallback() {
            @Override
            public void onSelectedClick(View v) {
                radioClickListener.onRadioClick(id, v);
            }

            @Override
            public void onDeleteClick(View v) {
                radioClickListener.onRadioDelete(id, v);
            }

        });

        radioContainer.setDeleteAllowed(isDeleteEnabled);
        mRadioContainers.add(radioContainer);
    }

    public void setSelectedRadio(String id)
    {
        for (ShopRadioButtonContainer c : mRadioContainers)
        {
            // The tag is cast to String and compared with contentEquals, so id must be non-null.
            boolean selected = ((String)c.getTag()).contentEquals(id);
            c.setSelected(selected);

            // Unselected containers can always be deleted. When delete is disabled for the group,
            // the flags set in listenTo are left unchanged.
            if(isDeleteEnabled)
            {
                if(selected)
                    //Allow delete only if there are at least 2 containers, so there is at least 1 left
                    c.setDeleteAllowed(mRadioContainers.size() == 1 ? false : true);
                else
                    c.setDeleteAllowed(true);
            }
        }
    }

    /**
     * Removes only the first container with a matching id, both from the list and from its parent
     * view. Removing through the iterator avoids a concurrent modification while looping. The
     * container must still be attached, since its parent is cast and used.
     */
    public void deleteRadioView(String id)
    {
        Iterator<ShopRadioButtonContainer> iter = mRadioContainers.iterator();
        while(iter.hasNext())
        {
            ShopRadioButtonContainer c = iter.next();
            if(((String)c.getTag()).contentEquals(id))
            {
                iter.remove();
                ViewGroup insideContainer = (ViewGroup)c.getParent();
                insideContainer.removeView(c);
                break;
            }
        }
    }

    /**
     * Only closes the swipe delete button; the container stays in the list and on screen.
     */
    public void failedDeleting(String id)
    {
        for(ShopRadioButtonContainer c : mRadioContainers)
        {
            if(((String)c.getTag()).contentEquals(id))
            {
                c.closeSwipeDeleteButton();
                break;
            }
        }
    }
}
