/*
 * Stand-in for androidx.databinding's ViewDataBinding (the data binding runtime is not served): the
 * base of the generated *Binding classes. It maps a bound layout's views into slots (tags
 * "layout/<name>_0" and "binding_N", ids, included layouts), observes BaseObservable fields and
 * reruns executeBindings when something changed: at once on the main thread, else posted to it.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

public abstract class ViewDataBinding extends BaseObservable {
    private final View mRoot;
    private final BaseObservable[] mObserved;
    private final Observable.OnPropertyChangedCallback[] mObservers;
    private boolean mExecuting;
    private boolean mPosted;

    protected final DataBindingComponent mBindingComponent;
    /** The binding of the layout that includes this one; rebinds go through it. */
    public ViewDataBinding mContainingBinding;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
        mObserved = new BaseObservable[localFieldCount];
        mObservers = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object);

    protected abstract void executeBindings();

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * On the main thread this stub runs the bindings at once; the library's ViewDataBinding
     * instead always posts the rebind, as a frame callback or handler message guarded by a pending
     * flag, and binds on a later frame.
     */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            executePendingBindings();
        } else {
            synchronized (this) {
                if (mPosted) return;
                mPosted = true;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (this) {
                    mPosted = false;
                }
                executePendingBindings();
            });
        }
    }

    public void executePendingBindings() {
        if (mContainingBinding != null) {
            mContainingBinding.executePendingBindings();
        } else {
            executeBindingsInternal();
        }
    }

    /** Runs executeBindings until nothing is pending; a rebind asked for meanwhile joins the running loop. */
    public void executeBindingsInternal() {
        // This stub loops until nothing is pending; the library runs executeBindings once and
        // turns a rebind asked for during execution into a new requestRebind.
        if (mExecuting) return;
        mExecuting = true;
        try {
            while (hasPendingBindings()) executeBindings();
        } finally {
            mExecuting = false;
        }
    }

    /** Observes observable as local field localFieldId (null stops observing); returns whether it changed. */
    protected boolean updateRegistration(int localFieldId, BaseObservable observable) {
        BaseObservable old = mObserved[localFieldId];
        if (old == observable) return false;
        if (old != null) old.removeOnPropertyChangedCallback(mObservers[localFieldId]);
        mObserved[localFieldId] = observable;
        mObservers[localFieldId] = null;
        if (observable != null) {
            // This stub holds the observable through a strong callback; the library registers weak
            // listeners, so an observed object does not keep the binding alive.
            Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, propertyId, (BaseObservable) sender)) requestRebind();
                }
            };
            mObservers[localFieldId] = callback;
            observable.addOnPropertyChangedCallback(callback);
        }
        return true;
    }

    /** Inflates layoutId and returns its root view (added to parent when attachToParent). */
    protected static View inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent) parent.addView(view);
        return view;
    }

    /**
     * Fills numBindings slots from the tree under root. An included layout is bound by its own
     * binding class, found beside the caller's as "<CamelName>BindingImpl" with a (View) constructor.
     */
    protected static Object[] mapBindings(View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        Object[] bindings = new Object[numBindings];
        mapBindings(caller, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(Class<?> caller, View view, Object[] bindings, IncludedLayouts includes,
            SparseIntArray viewsWithIds, boolean isRoot) {
        if (view.getTag() instanceof ViewDataBinding) return;
        String tag = view.getTag() instanceof String ? (String) view.getTag() : null;
        int index = -1;
        if (isRoot && tag != null && tag.startsWith("layout/")) {
            index = Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1));
        } else if (tag != null && tag.startsWith("binding_")) {
            index = Integer.parseInt(tag.substring("binding_".length()));
        }
        if (index >= 0) {
            if (bindings[index] == null) bindings[index] = view;
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int slot = viewsWithIds.get(view.getId(), -1);
            if (slot >= 0 && bindings[slot] == null) bindings[slot] = view;
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        String[] layouts = includes != null && index >= 0 ? includes.layouts[index] : null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = layouts == null ? -1 : includeIndex(layouts, child.getTag());
            if (include >= 0) {
                bindings[includes.indexes[index][include]] = bindIncluded(caller, layouts[include], child);
            } else {
                mapBindings(caller, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    private static int includeIndex(String[] layouts, Object tag) {
        for (int i = 0; i < layouts.length; i++) {
            if (("layout/" + layouts[i] + "_0").equals(tag)) return i;
        }
        return -1;
    }

    /**
     * This stub finds an included layout's binding by building a class name and reflecting on it;
     * the library binds included layouts through DataBindingUtil and its generated mapper.
     */
    private static ViewDataBinding bindIncluded(Class<?> caller, String layout, View root) {
        StringBuilder name = new StringBuilder(caller.getName().substring(0, caller.getName().lastIndexOf('.') + 1));
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            Class<?> type = Class.forName(name.append("BindingImpl").toString(), true, caller.getClassLoader());
            Constructor<?> constructor = type.getConstructor(View.class);
            return (ViewDataBinding) constructor.newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot bind included layout " + layout, e);
        }
    }

    /** For each bound ViewGroup slot: the layouts included directly in it, their slots and ids. */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
