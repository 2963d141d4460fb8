/*
 * Gives typed access to the views of the fragment_audios layout, so callers use fields instead of
 * looking views up by id. Either inflate overload turns the layout into views and passes the top
 * view to bind. bind looks up nine required children in a fixed order. If any is absent, it throws
 * naming the first one it missed instead of returning a partly filled holder. The top view is cast
 * to LinearLayout, so the layout's root element must be one or bind fails with a
 * ClassCastException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import android.widget.TextView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R;

/**
 * Holds the views of fragment_audios. bind creates it only once every view is found.
 */
public final class FragmentAudiosBinding {
    /**
     * The layout's top view, reachable from outside only through getRoot.
     */
    private final LinearLayout rootView;

    public final MaterialButtonToggleGroup tabGroup;

    public final TextView tvLocal;

    public final TextView tvServer;

    public final ProgressBar loader;

    public final RecyclerView rvAudios;

    public final LinearLayout noInternet;

    public final LinearLayout noStoragePermission;

    public final Button btnOpenSettings;

    public final FrameLayout adContainer;

    /**
     * Private, so only bind creates instances, and only after every lookup has succeeded; no field
     * is ever null.
     */
    private FragmentAudiosBinding(LinearLayout rootView, MaterialButtonToggleGroup tabGroup, TextView tvLocal, TextView tvServer, ProgressBar loader, RecyclerView rvAudios, LinearLayout noInternet, LinearLayout noStoragePermission, Button btnOpenSettings, FrameLayout adContainer) {
        this.rootView = rootView;
        this.tabGroup = tabGroup;
        this.tvLocal = tvLocal;
        this.tvServer = tvServer;
        this.loader = loader;
        this.rvAudios = rvAudios;
        this.noInternet = noInternet;
        this.noStoragePermission = noStoragePermission;
        this.btnOpenSettings = btnOpenSettings;
        this.adContainer = adContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root element's layout_ attributes have no container to be
     * resolved against, and the view stays detached.
     */
    public static FragmentAudiosBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentAudiosBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. With true, inflate would return parent instead of the
        // layout's own root, and bind would then search and cast the wrong view. Attaching is done
        // by addView below, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_audios, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches rootView's descendants by id in a fixed order; if two views are missing, only the
     * first in this order is reported. A view of the wrong class under a right id fails with
     * ClassCastException at the assignment, since findChildViewById's result is cast to the
     * variable's type.
     */
    public static FragmentAudiosBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id still holding the id just
        // tried, skipping the constructor and landing on the throw below.
        missingId: {
            id = R.id.tabGroup;
            MaterialButtonToggleGroup tabGroup = ViewBindings.findChildViewById(rootView, id);
            if (tabGroup == null) {
                break missingId;
            }

            id = R.id.tvLocal;
            TextView tvLocal = ViewBindings.findChildViewById(rootView, id);
            if (tvLocal == null) {
                break missingId;
            }

            id = R.id.tvServer;
            TextView tvServer = ViewBindings.findChildViewById(rootView, id);
            if (tvServer == null) {
                break missingId;
            }

            id = R.id.loader;
            ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
            if (loader == null) {
                break missingId;
            }

            id = R.id.rvAudios;
            RecyclerView rvAudios = ViewBindings.findChildViewById(rootView, id);
            if (rvAudios == null) {
                break missingId;
            }

            id = R.id.noInternet;
            LinearLayout noInternet = ViewBindings.findChildViewById(rootView, id);
            if (noInternet == null) {
                break missingId;
            }

            id = R.id.noStoragePermission;
            LinearLayout noStoragePermission = ViewBindings.findChildViewById(rootView, id);
            if (noStoragePermission == null) {
                break missingId;
            }

            id = R.id.btnOpenSettings;
            Button btnOpenSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenSettings == null) {
                break missingId;
            }

            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            return new FragmentAudiosBinding((LinearLayout) rootView, tabGroup, tvLocal, tvServer, loader, rvAudios, noInternet, noStoragePermission, btnOpenSettings, adContainer);
        }
        // getResourceName returns the full package:type/entry form, so a missing loader is
        // reported with a name ending in id/loader.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
