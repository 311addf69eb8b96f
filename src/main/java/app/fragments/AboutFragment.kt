/*
 * Inflates the about layout, sets its title to the fixed version string and gives its back view a
 * ClickHandler built with this fragment and the value 1.
 */
package app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.base.BaseFragment
import app.click.ClickHandler
import app.pages.binding.AboutPageBinding
import com.cyvivik.zplus.R

class AboutFragment : BaseFragment() {
    private lateinit var binding: AboutPageBinding

    val version: String = "V1.1.47#d0489a47 2025-12-31T07:01Z"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_about, container, false)

        binding.setTitle(version)

        // about back
        binding.aboutBackView.setOnClickListener(ClickHandler(this, 1))

        // The fragment itself is the root's touch listener, so BaseFragment must implement
        // View.OnTouchListener; the root is returned from inside let.
        binding.root.let {
            it.setOnTouchListener(this)
            return it
        }
    }
}
