/*
 * Shows the ids the user can switch to and stores the tapped one through UserInfo.saveAndroidId
 * before closing. The list is rebuilt in onResume rather than onCreate, so keys added in
 * AddSecurityKeyActivity show up on return. The plus icon opens that screen, and the back icon
 * only finishes.
 */
package com.dordalio.questiondiary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dordalio.questiondiary.bases.BaseActivity
import com.dordalio.questiondiary.models.UserInfo
import dordalio.utils.DeviceUtil

/**
 * Lists this device's own id and each added security key. A tap makes that id the app's id, so
 * its diaries show.
 */
class SecurityKeyActivity : BaseActivity() {
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_key)

        // Resource id 0 is passed because getView inflates its own row layout, reusing convertView
        // when the list recycles a row.
        adapter = object : ArrayAdapter<String>(this, 0) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: layoutInflater.inflate(R.layout.adapter_security_key, parent, false)
                view.findViewById<TextView>(R.id.tvKey).text = getItem(position)
                return view
            }
        }
        val lvSecurity = findViewById<ListView>(R.id.lvSecurity)
        lvSecurity.adapter = adapter
        lvSecurity.setOnItemClickListener { _, _, position, _ ->
            UserInfo.saveAndroidId(this, adapter.getItem(position))
            finish()
        }

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener {
            startActivity(Intent(this, AddSecurityKeyActivity::class.java))
        }
    }

    // 키 추가 후 돌아오면 목록 갱신
    override fun onResume() {
        super.onResume()
        adapter.clear()
        // The device's own id always comes first, so position 0 switches back to it. The added
        // keys follow in the order SecurityKeyUtil stored them.
        adapter.add(DeviceUtil.getAndroidID(this))
        adapter.addAll(SecurityKeyUtil.getSecurityKeys(this).map { it.androidId })
    }
}
