/*
 * Home fragment that shows two lists of file categories from HomeFileViewModel, together with a
 * clean card that opens PhoneLighteningActivity. initView builds both MultiTypeAdapters and
 * registers a HomeFileViewBinder for HomeFileItem on each. It then observes the first and second
 * LiveData and calls loadData last, so the observers are already in place when results arrive.
 * Each result's type sets its section title through setTextWithType, and its list size picks the
 * layout manager. An empty first result triggers refreshFragment instead of drawing, while a null
 * or empty second result hides its whole section.
 */
package com.talvitor.server.ctsquick.function.home;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentFileManagerBinding;
import com.talvitor.server.ctsquick.function.filemanager.PhoneLighteningActivity;
import com.drakeet.multitype.MultiTypeAdapter;
import com.lbe.matrix.ActivityUtils;
import com.torsavio.library.common.base.BaseFragment;
import com.torsavio.library.function.main.HomeFileViewModel;

import kotlin.Metadata;

import model.HomeFileItem;

import refresh.RefreshFragment;

@Metadata
public final class FileManagerFragment extends BaseFragment<HomeFileViewModel, LbesecFragmentFileManagerBinding> {
    public static final Companion Companion = new Companion(null);

    private MultiTypeAdapter mAdapterOne;

    private MultiTypeAdapter mAdapterTwo;

    /**
     * Set only through the static accessor. It stays null until that accessor is called, and an
     * empty first result then does nothing.
     */
    private RefreshFragment refreshFragment;

    // Sets the fragment that is refreshed when the first list comes back empty
    public static final void access$setRefreshFragment$p(FileManagerFragment fragment, RefreshFragment refreshFragment) {
        fragment.refreshFragment = refreshFragment;
    }

    @Override
    public int getBindLayout() {
        return R.layout.lbesec_fragment_file_manager;
    }

    @Override
    public Class<HomeFileViewModel> getViewModelClass() {
        return HomeFileViewModel.class;
    }

    @Override
    public void initView() {
        mAdapterOne = new MultiTypeAdapter();
        mAdapterTwo = new MultiTypeAdapter();

        getBinding().recyclerOne.setAdapter(mAdapterOne);
        getBinding().recyclerTwo.setAdapter(mAdapterTwo);

        // Each adapter gets its own binder instance, so the two lists share no binder state.
        mAdapterOne.register(HomeFileItem.class, new HomeFileViewBinder());
        mAdapterTwo.register(HomeFileItem.class, new HomeFileViewBinder());

        // Observing with the fragment as lifecycle owner delivers values only while it is at least
        // started and drops the observer once it is destroyed.
        getViewModel().getFirstFileManagerLiveData().observe(this, (it -> {
            if (null != it) {

                // An empty first list leaves the first list's title, layout manager and items as
                // they were, and only asks refreshFragment to refresh.
                if(it.getFileList().isEmpty()){
                    if(null != refreshFragment){
                        refreshFragment.refresh();
                    }
                }else {
                    setTextWithType(it.getType(), getBinding().tvTitleOne);
                    // A single entry takes the full width, more are shown in two columns
                    if (it.getFileList().size() == 1) {
                        getBinding().recyclerOne.setLayoutManager(new LinearLayoutManager(getContext()));
                    } else {
                        getBinding().recyclerOne.setLayoutManager(new GridLayoutManager(getContext(), 2));
                    }
                    mAdapterOne.setItems(it.getFileList());
                    mAdapterOne.notifyDataSetChanged();
                }

            }
        }));

        getViewModel().getSecondFileManagerLiveData().observe(this, (it -> {
            // A null value also hides the section, unlike the first observer, which ignores null.
            if (null == it || it.getFileList().isEmpty()) {
                getBinding().tvTitleTwo.setVisibility(View.GONE);
                getBinding().recyclerTwo.setVisibility(View.GONE);
            }else{
                setTextWithType(it.getType(), getBinding().tvTitleTwo);
                if (it.getFileList().size() == 1) {
                    getBinding().recyclerTwo.setLayoutManager(new LinearLayoutManager(getContext()));
                } else {
                    getBinding().recyclerTwo.setLayoutManager(new GridLayoutManager(getContext(), 2));
                }
                mAdapterTwo.setItems(it.getFileList());
                mAdapterTwo.notifyDataSetChanged();
                // The title and list are shown again here because an earlier empty result may have
                // set them to GONE.
                getBinding().tvTitleTwo.setVisibility(View.VISIBLE);
                getBinding().recyclerTwo.setVisibility(View.VISIBLE);
            }
        }));
        getBinding().cvClean.setOnClickListener(v->{
            // The activity starts only when ActivityUtils.isAlive accepts the host activity, which
            // getActivity may return as null once the fragment is detached.
            if (ActivityUtils.isAlive(getActivity())) {
                PhoneLighteningActivity.Companion.start(getActivity());
            }
        });

        // This call comes last so that both observers are registered before any data is requested.
        getViewModel().loadData();
    }

    /**
     * A null type throws NullPointerException in the switch. The default case shares the video
     * title, so "media_type_duplicate_file" or any other unlisted type is labelled as video.
     */
    private void setTextWithType(String type,TextView tvTitle){
        switch (type){

            case "media_type_image":
                tvTitle.setText(R.string.lbesec_image_item_title);
                break;
            case "media_type_video":
            default:
                tvTitle.setText(R.string.lbesec_media_type_video);
                break;
            case "media_type_audio":
                tvTitle.setText(R.string.lbesec_media_type_audio);
                break;
            case "media_type_doc" :
                tvTitle.setText(R.string.lbesec_media_type_doc);
                break;
            case "media_type_bigfile":
                tvTitle.setText(R.string.lbesec_media_type_bigfile);
                break;
        }
    }

    @Metadata
    public static final class Companion {
        public Companion() {
        }

        /**
         * The marker-taking constructor only delegates to the no-argument one, and the companion
         * holds no members.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
