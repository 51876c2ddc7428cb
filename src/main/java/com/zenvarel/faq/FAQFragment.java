package com.zenvarel.faq;

import android.support.v4.app.Fragment;

/**
 * FAQ screen. Its content lies outside this code: it opens and adds nothing.
 */
public class FAQFragment extends Fragment {
}
