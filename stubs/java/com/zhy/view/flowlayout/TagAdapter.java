// Stand-in for hongyangAndroid's flowlayout (com.zhy.view.flowlayout), not the real library.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout and which tags start selected.
 */
public abstract class TagAdapter<T> {

    private final List<T> tagDatas;

    public TagAdapter(List<T> datas) {
        this.tagDatas = datas != null ? datas : new ArrayList<T>();
    }

    public TagAdapter(T[] datas) {
        this(new ArrayList<T>(Arrays.asList(datas)));
    }

    public int getCount() {
        return tagDatas.size();
    }

    public T getItem(int position) {
        return tagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Whether the tag at position starts selected; none by default.
     */
    public boolean setSelected(int position, T t) {
        return false;
    }
}
