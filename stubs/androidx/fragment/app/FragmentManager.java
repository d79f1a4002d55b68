/* Stand-in for androidx.fragment.app.FragmentManager (androidx is not served): adds, replaces and
 * removes fragments in their activity's container views, runs their lifecycle and keeps a back
 * stack that pops by reversing each transaction. */
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    private final FragmentActivity activity;
    private final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final List<OnBackStackChangedListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean resumed;
    private boolean started;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        handler.post(this::executePendingTransactions);
    }

    public boolean executePendingTransactions() {
        boolean ran = !pending.isEmpty();
        while (!pending.isEmpty()) {
            run(pending.remove(0));
        }
        return ran;
    }

    int backStackCount() {
        return backStack.size();
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnBackStackChangedListener(OnBackStackChangedListener listener) {
        listeners.remove(listener);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) return added.get(i);
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).tag)) return added.get(i);
        }
        return null;
    }

    void run(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.ops) {
            switch (op.cmd) {
                case FragmentTransaction.ADD:
                    attach(op.fragment, op.containerId, op.tag);
                    break;
                case FragmentTransaction.REPLACE:
                    op.removed.clear();
                    for (Fragment f : new ArrayList<>(added)) {
                        if (f.containerId == op.containerId) {
                            op.removed.add(f);
                            detach(f);
                        }
                    }
                    attach(op.fragment, op.containerId, op.tag);
                    break;
                case FragmentTransaction.REMOVE:
                    detach(op.fragment);
                    break;
            }
        }
        if (transaction.addToBackStack) {
            backStack.add(transaction);
            notifyBackStack();
        }
    }

    public void popBackStack() {
        handler.post(this::popBackStackImmediate);
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        if (backStack.isEmpty()) return false;
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        for (int i = transaction.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = transaction.ops.get(i);
            switch (op.cmd) {
                case FragmentTransaction.ADD:
                    detach(op.fragment);
                    break;
                case FragmentTransaction.REPLACE:
                    detach(op.fragment);
                    for (Fragment f : op.removed) attach(f, op.containerId, f.tag);
                    break;
                case FragmentTransaction.REMOVE:
                    attach(op.fragment, op.containerId, op.tag);
                    break;
            }
        }
        notifyBackStack();
        return true;
    }

    private void notifyBackStack() {
        for (OnBackStackChangedListener listener : new ArrayList<>(listeners)) {
            listener.onBackStackChanged();
        }
    }

    private void attach(Fragment fragment, int containerId, String tag) {
        fragment.host = activity;
        fragment.manager = this;
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragment.added = true;
        added.add(fragment);
        fragment.onAttach(activity);
        fragment.onCreate(null);
        ViewGroup container = containerId != 0 ? (ViewGroup) activity.findViewById(containerId) : null;
        View view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        fragment.view = view;
        if (view != null) {
            if (container != null) container.addView(view);
            fragment.onViewCreated(view, null);
        }
        fragment.onActivityCreated(null);
        if (started) fragment.onStart();
        if (resumed) {
            fragment.resumed = true;
            fragment.onResume();
        }
    }

    private void detach(Fragment fragment) {
        if (!added.remove(fragment)) return;
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.onPause();
        }
        if (started) fragment.onStop();
        View view = fragment.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.onDestroyView();
        fragment.view = null;
        fragment.onDestroy();
        fragment.onDetach();
        fragment.added = false;
        fragment.host = null;
    }

    void dispatchStart() {
        started = true;
        for (Fragment f : new ArrayList<>(added)) f.onStart();
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment f : new ArrayList<>(added)) {
            f.resumed = true;
            f.onResume();
        }
    }

    void dispatchPause() {
        resumed = false;
        for (Fragment f : new ArrayList<>(added)) {
            f.resumed = false;
            f.onPause();
        }
    }

    void dispatchStop() {
        started = false;
        for (Fragment f : new ArrayList<>(added)) f.onStop();
    }

    void dispatchDestroy() {
        for (int i = added.size() - 1; i >= 0; i--) detach(added.get(i));
        backStack.clear();
        pending.clear();
    }

    void dispatchActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        for (Fragment f : new ArrayList<>(added)) f.onActivityResult(requestCode, resultCode, data);
    }
}
