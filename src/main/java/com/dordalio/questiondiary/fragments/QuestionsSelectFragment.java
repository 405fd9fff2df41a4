/*
 * Declares a dialog fragment that adds no behavior to DialogFragment.
 */
package com.dordalio.questiondiary.fragments;

import androidx.fragment.app.DialogFragment;

public class QuestionsSelectFragment extends DialogFragment {
}
