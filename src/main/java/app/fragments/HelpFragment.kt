/*
 * Inflates the help layout, gives its back view a ClickHandler built with this fragment and the
 * value 2, and returns the root with the fragment as its touch listener.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.base.BaseFragment
import app.click.ClickHandler
import app.pages.binding.HelpPageBinding
import com.cyvivik.zplus.R

class HelpFragment : BaseFragment() {
    private lateinit var binding: HelpPageBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_help, container, false)

        // help back
        binding.helpBackView.setOnClickListener(ClickHandler(this, 2))

        binding.root.let {
            it.setOnTouchListener(this)
            return it
        }
    }
}
