/*
 * Lists entries stored under the "data" node of the Firebase Realtime Database and lets a
 * signed-in user edit, hide, show or delete them. Signed in, a paged adapter (mAdapter) fills
 * rvItem with every entry. Signed out, rvItemSearch shows only entries with read == true, loaded
 * 20 at a time by getUsers as the list scrolls. Typing in the search box swaps rvItem for
 * rvItemSearch. The search list is backed by innModelList and adapterSInn, and at most one live
 * search listener is kept in searchQuery and searchListener. mFirebaseDatabase and adapterSInn
 * must be set before initAdapters runs.
 */
package com.dalravik.innnotgood

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalravik.innnotgood.model.InnModel
import com.dalravik.innnotgood.ui.BaseActivity
import com.dalravik.innnotgood.ui.CreateInforActivity
import com.dalravik.innnotgood.ui.DetailActivity
import com.dalravik.innnotgood.ui.LoginActivity
import com.dalravik.innnotgood.ui.adpter.InnAdapter
import com.dalravik.innnotgood.ui.adpter.InnViewHolder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.shreyaspatil.firebase.recyclerpagination.DatabasePagingOptions
import com.shreyaspatil.firebase.recyclerpagination.FirebaseRecyclerPagingAdapter
import com.shreyaspatil.firebase.recyclerpagination.LoadingState

/**
 * This activity is the listener handed to adapterSInn, and onPlaceClick and onMoreClick are its
 * callbacks for rows of the search list.
 */
class Main1Activity : BaseActivity(), InnAdapter.SelectPlaceAdapterListener {
    private var mFirebaseInstance: FirebaseDatabase? = null
    /**
     * The "data" node that every query, update and delete goes through. It is set in onCreate and
     * again on refresh, and initAdapters dereferences it with !!, so it must be assigned before
     * that call.
     */
    private var mFirebaseDatabase: DatabaseReference? = null
    /**
     * The paged adapter for rvItem, built only when signed in. initAdapters replaces it, and
     * onStart and onStop start and stop its listening.
     */
    internal var mAdapter: FirebaseRecyclerPagingAdapter<InnModel, InnViewHolder>? = null
    private lateinit var auth: FirebaseAuth
    /**
     * This is lateinit and is set by initAdapterSearch. getUsers, searchInn and filter all call
     * notifyDataSetChanged on it, so none of them may run before that.
     */
    internal lateinit var adapterSInn: InnAdapter
    /**
     * The rows behind adapterSInn. getUsers appends a page to it, searchInn replaces it on every
     * answer, and filter replaces it only when the answer holds at least one read == true entry.
     */
    private var innModelList: ArrayList<InnModel> = ArrayList()
    /**
     * Serves as the query limit, the paged list's page size and the prefetch distance in the
     * search list's scroll listener.
     */
    internal val mPostsPerPage = 20
    /**
     * True from the moment the search list's scroll listener triggers a load until getUsers gets
     * an answer or a cancellation. While it is true, further scrolling requests nothing.
     */
    internal var mIsLoading: Boolean = false
    /**
     * Written only by the search list's scroll listener, and compared there against the last
     * visible position.
     */
    internal var mTotalItemCount: Int = 0
    internal var mLastVisibleItemPosition: Int = 0
    /**
     * The one live search query and its listener. They are kept so that the next search, or
     * clearing the search text, can detach the listener before another is attached.
     */
    private var searchQuery: Query? = null
    private var searchListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_inn)
        val toolbar: Toolbar =
            findViewById(R.id.toolbar)
        setTitleActionBarMain(toolbar, "Danh sách đen")
        // Assigned before initAdapters, whose signed-in branch uses mFirebaseDatabase!! and whose
        // signed-out branch queries it.
        mFirebaseInstance = FirebaseDatabase.getInstance()
        mFirebaseDatabase = mFirebaseInstance?.reference?.child("data")
        auth = FirebaseAuth.getInstance()

        // Must run before initAdapters. Signed out, initAdapters calls getUsers, which touches
        // adapterSInn, and an unset lateinit would throw.
        initAdapterSearch()
        initAdapters()

        val rvItem = findViewById<RecyclerView>(R.id.rvItem)
        rvItem.setHasFixedSize(true)
        val llm = LinearLayoutManager(rvItem.context, RecyclerView.VERTICAL, false)
        rvItem.layoutManager = llm

        // The create button on the main list is made visible or gone through MyRecyclerScroll's
        // show and hide callbacks.
        rvItem.setOnScrollListener(object : MyRecyclerScroll() {
            override fun show() {
                findViewById<FloatingActionButton>(R.id.fabCreate).visibility = View.VISIBLE
            }

            override fun hide() {
                findViewById<FloatingActionButton>(R.id.fabCreate).visibility = View.GONE
            }
        })


        val rvItemSearch = findViewById<RecyclerView>(R.id.rvItemSearch)
        rvItemSearch.setHasFixedSize(true)
        val llmSearch = LinearLayoutManager(rvItemSearch.context, RecyclerView.VERTICAL, false)
        rvItemSearch.layoutManager = llmSearch

        rvItemSearch.adapter = adapterSInn
        rvItemSearch.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The item count and last visible position are re-read on every scroll event of
                // the search list.
                mTotalItemCount = (rvItemSearch.layoutManager as LinearLayoutManager).itemCount
                mLastVisibleItemPosition =
                    (rvItemSearch.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Worked example: with 20 rows and the last visible at position 3, 20 <= 3 + 20
                // holds, so the next page is asked for. With 45 rows and the last visible at 10,
                // 45 <= 30 fails and nothing is asked for.
                if (!mIsLoading && mTotalItemCount <= mLastVisibleItemPosition + mPostsPerPage) {
                    // No request is sent while the list holds fewer than 20 rows. mIsLoading is
                    // still set to true below, and only getUsers' callbacks set it back to false.
                    if (mTotalItemCount >= mPostsPerPage) {
                        getUsers(adapterSInn.getLastItemId())
                    }
                    mIsLoading = true
                }
            }
        })

        // Opens CreateInforActivity with no extras. The edit actions pass an entry under "data"
        // instead.
        findViewById<FloatingActionButton>(R.id.fabCreate).setOnClickListener {
            startActivity(Intent(this, CreateInforActivity::class.java))
        }



        // Pull-to-refresh fetches the database and auth instances again, then rebuilds whichever
        // list fits the current sign-in state.
        findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener {
            mFirebaseInstance = FirebaseDatabase.getInstance()
            mFirebaseDatabase = mFirebaseInstance?.reference?.child("data")
            auth = FirebaseAuth.getInstance()
            // Rebuilds mAdapter from a fresh query and hands it to rvItem; signed out, the list is
            // cleared first, as getUsers(null) appends to it.
            innModelList.clear()
            initAdapters()
            // The spinner is turned off at once. While the paged adapter loads more pages, its
            // onLoadingStateChanged can switch the spinner back on.
            findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false

        }
        // The drawer's login entry is labelled and given icons from the sign-in state as it stands
        // when the activity is created.
        if (checkLogin()) {
            findViewById<TextView>(R.id.tvLogin).text = "Đăng xuất"
            findViewById<TextView>(R.id.tvLogin).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_logout_left,
                0,
                R.drawable.ic_arrow_right,
                0
            )
        } else {
            findViewById<TextView>(R.id.tvLogin).text = "Đăng Nhập"
            findViewById<TextView>(R.id.tvLogin).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_user,
                0,
                R.drawable.ic_arrow_right,
                0
            )
        }
        findViewById<TextView>(R.id.tvSoftWave).setOnClickListener {
            openAppItro()
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        }
        // Signed in, a tap asks to confirm sign-out. Signed out, it opens LoginActivity.
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            if (checkLogin())
                logout()
            else startActivity(Intent(this, LoginActivity::class.java))
        }
        findViewById<ImageView>(R.id.ivUser).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
        }
        findViewById<TextView>(R.id.tvDownload).setOnClickListener {
            openAppItro()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val search = menu.findItem(R.id.action_search)
        val searchView = search.actionView as SearchView
        searchView.isSubmitButtonEnabled = false
        searchView.queryHint = "Tìm Kiếm"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returns true so the submit is treated as handled. The search itself runs on every
            // change of the text, in onQueryTextChange.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Non-empty text shows the search list. Signed in, searchInn lists every matching
                // entry. Signed out, filter lists only matching entries with read == true.
                if (newText.isNotEmpty()) {
                    try {
                        findViewById<RecyclerView>(R.id.rvItem).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvItemSearch).visibility = View.VISIBLE
                        if(checkLogin())
                        searchInn(newText)
                        else
                            filter(newText)
                    } catch (ex: Exception) {
                        // A failure while switching lists or starting a query is only printed, and
                        // the text listener still returns true.
                        ex.printStackTrace()
                    }

                } else {
                    try {
                        findViewById<RecyclerView>(R.id.rvItem).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvItemSearch).visibility = View.GONE
                        // The last search's live listener is removed so it no longer rewrites the
                        // list. Clearing first matters when logged out: initAdapters then calls
                        // getUsers(null), which appends to innModelList rather than replacing it.
                        searchListener?.let { searchQuery?.removeEventListener(it) }
                        innModelList.clear()
                        initAdapters()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    // Opens the companion app, or its Play Store page when it is not installed.
    private fun openAppItro() {
        val pm = packageManager
        if (isPackageInstalled(Contanst.ITRO_PACKAGE_NAME, pm)) {
            val intent = pm.getLaunchIntentForPackage(Contanst.ITRO_PACKAGE_NAME)
            // getLaunchIntentForPackage returns null for a package with no launchable activity,
            // and in that case nothing is opened.
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                startActivity(intent)
            }
        } else {
            openPlayStore(this, Contanst.ITRO_PACKAGE_NAME)
        }
    }

    /**
     * Picks the list that fits the sign-in state. Signed in, it builds a fresh paged adapter over
     * all of "data" for rvItem. Signed out, it shows rvItemSearch and loads its first page through
     * getUsers.
     */
    private fun initAdapters() {
        if (checkLogin()) {
            findViewById<RecyclerView>(R.id.rvItemSearch).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rvItem).visibility = View.VISIBLE
            // The first load asks for about 10 entries and later pages for 20. With placeholders
            // off, only loaded rows are counted.
            val config =
                PagedList.Config.Builder().setEnablePlaceholders(false).setInitialLoadSizeHint(10)
                    .setPageSize(mPostsPerPage)
                    .build()
            // The query is the whole "data" node with no read filter, so entries with read false
            // are listed too.
            val options =
                DatabasePagingOptions.Builder<InnModel>().setLifecycleOwner(this)

                    .setQuery(mFirebaseDatabase!!, config, InnModel::class.java)
                    .build()
            // The adapter being replaced stops reading before the new one takes its place.
            mAdapter?.stopListening()
            mAdapter =

                object :
                    FirebaseRecyclerPagingAdapter<InnModel, InnViewHolder>(options) {
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnViewHolder {


                        val view =
                            LayoutInflater.from(parent.context)
                                .inflate(R.layout.item_inn, parent, false)
                        return InnViewHolder(view)
                    }

                    // The initial load shows the progress dialog. Loading more also shows the
                    // refresh spinner. LOADED and FINISHED hide both. ERROR calls retry and leaves
                    // the dialog and spinner as they are.
                    override fun onLoadingStateChanged(state: LoadingState) {
                        when (state) {
                            LoadingState.LOADING_INITIAL -> {
                                showOrHideProgressDialog(true)
                            }
                            LoadingState.LOADING_MORE -> {
                                showOrHideProgressDialog(true)
                                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
                            }
                            LoadingState.LOADED -> {
                                showOrHideProgressDialog(false)
                                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                            }
                            LoadingState.FINISHED -> {
                                showOrHideProgressDialog(false)
                                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
                            }
                            LoadingState.ERROR -> {
                                mAdapter?.retry()
                            }
                        }


                    }

                    override fun onBindViewHolder(
                        holder: InnViewHolder,
                        position: Int,
                        model: InnModel
                    ) {

                        holder.setItem(model)
                        // checkLogin is evaluated again on every bind, so the more button follows
                        // the current sign-in state, not the state when this adapter was built.
                        if (checkLogin()) {
                            holder.itemView.findViewById<ImageView>(R.id.ic_more).visibility =
                                View.VISIBLE
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.ic_more).visibility =
                                View.GONE
                        }






                        // A popup is built for each bind and anchored on that row's more button.
                        // Its hide item reads "Ẩn" when read is true and "Hiện" otherwise.
                        val popup =
                            PopupMenu(
                                this@Main1Activity,
                                holder.itemView.findViewById<ImageView>(R.id.ic_more)
                            )
                        // inflating menu from xml resource
                        popup.menuInflater.inflate(R.menu.menu_action, popup.menu)
                        val item = popup.menu.findItem(R.id.hide)
                        if (model.read == true) {
                            item.title = "Ẩn"
                        } else item.title = "Hiện"
                        // adding click listener
                        holder.itemView.findViewById<ImageView>(R.id.ic_more)
                            .setOnClickListener {
                                // The menu listener is attached when the button is tapped and then
                                // the popup is shown. It acts on the model captured at bind time.
                                popup.setOnMenuItemClickListener {
                                    when (it?.itemId) {
                                        R.id.edit -> {
                                            val intent = Intent(
                                                this@Main1Activity,
                                                CreateInforActivity::class.java
                                            )
                                            val bundle = Bundle()
                                            bundle.putSerializable("data", model)
                                            intent.putExtras(bundle)
                                            startActivity(intent)
                                            return@setOnMenuItemClickListener true
                                        }
                                        R.id.hide -> {
                                            // Toggles visibility by writing a copy of the entry
                                            // with read inverted; for example, a row with read
                                            // true is written back with read false.
                                            // startActivity(intent) here uses this activity's own
                                            // launch intent, so the activity is opened again after
                                            // the write is issued.
                                            if (model.read == true) {
                                                val inn = InnModel()
                                                inn.time = model.time
                                                inn.namePerson = model.namePerson
                                                inn.addressPerson = model.addressPerson
                                                inn.detail = model.detail
                                                inn.searchText = model.searchText
                                                inn.key = model.key
                                                inn.read = false
                                                hideOrShow(inn)
                                                startActivity(intent)
                                            } else {
                                                val inn = InnModel()
                                                inn.time = model.time
                                                inn.namePerson = model.namePerson
                                                inn.addressPerson = model.addressPerson
                                                inn.detail = model.detail
                                                inn.searchText = model.searchText
                                                inn.key = model.key
                                                inn.read = true
                                                hideOrShow(inn)
                                                startActivity(intent)
                                            }
                                            return@setOnMenuItemClickListener true
                                        }
                                        R.id.delete -> {
                                            // Removes the entry from the database, and deleteInn
                                            // relaunches this activity once the removal succeeds.
                                            deleteInn(model)
                                            return@setOnMenuItemClickListener true
                                        }
                                        else -> return@setOnMenuItemClickListener false
                                    }
                                }

                                popup.show()




                            }

                        // A tap on a row opens DetailActivity with the entry serialized under
                        // "data", the same path onPlaceClick takes.
                        holder.itemView.setOnClickListener {
                            val intent = Intent(this@Main1Activity, DetailActivity::class.java)
                            val bundle = Bundle()
                            bundle.putSerializable("data", model)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                    }
                }
            // At start, on a refresh and on a cleared search, rvItem shows the new adapter; signed
            // out, it gets none.
            findViewById<RecyclerView>(R.id.rvItem).adapter = mAdapter

        } else {
            findViewById<RecyclerView>(R.id.rvItemSearch).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rvItem).visibility = View.GONE
            getUsers(null)
        }

    }


    /**
     * Loads one page of the signed-out list and appends it to innModelList. Pass null for the
     * first page, or a row key to continue after that row.
     */
    internal fun getUsers(nodeId: String?) {
        showOrHideProgressDialog(true)
        // Every page holds only entries with read == true, in key order; later pages start after
        // nodeId, the key of the last row listed. Both are capped at mPostsPerPage (20).
        val query: Query? = if (nodeId == null) {
            mFirebaseDatabase?.orderByChild("read")?.equalTo(true)?.limitToFirst(mPostsPerPage)
        } else {
            mFirebaseDatabase?.orderByChild("read")?.startAfter(true, nodeId)?.endAt(true)
                ?.limitToFirst(mPostsPerPage)
        }
        // The listener fires once, so later changes on the server do not reach rows that are
        // already listed.
        query?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                showOrHideProgressDialog(false)
                // An empty answer, such as the page after the last one, leaves the list and
                // adapter untouched.
                if (snapshot.exists()) {
                    val inns = ArrayList<InnModel>()
                    for (innSnapshot in snapshot.children) {
                        // A child that cannot be mapped to InnModel comes back as null and is
                        // skipped.
                        val innModel = innSnapshot.getValue(InnModel::class.java)
                        if (innModel != null) {

                            inns.add(innModel)
                        }
                    }
                    innModelList.addAll(inns)

                    adapterSInn.notifyDataSetChanged()
                }
                // Reset on every answer, empty or not, so a later scroll can load again.
                mIsLoading = false
            }

            override fun onCancelled(error: DatabaseError) {
                showOrHideProgressDialog(false)
                mIsLoading = false
            }
        })
    }


    /**
     * The adapter is built over innModelList, and every later change to that list is followed by
     * notifyDataSetChanged on adapterSInn.
     */
    private fun initAdapterSearch() {
        adapterSInn = InnAdapter(innModelList)
        adapterSInn.setListener(this)
    }


    override fun onStart() {
        super.onStart()
        // mAdapter is null when signed out, so this does nothing then.
        mAdapter?.startListening()
    }

    override fun onStop() {
        super.onStop()
        mAdapter?.stopListening()
    }

    /**
     * Signed-in search over every entry, read or not. For the keyword "ab", an entry whose
     * searchText is "abc" matches and one whose searchText is "b" does not.
     */
    private fun searchInn(keyWord: String) {
        // "\uf8ff" as upper bound matches every searchText starting with the keyword
        val query = mFirebaseDatabase?.orderByChild("searchText")?.startAt(keyWord)
            ?.endAt(keyWord + "\uf8ff")
        // The listener stays registered for live results until the next search, or clearing the
        // text, removes it.
        searchListener?.let { searchQuery?.removeEventListener(it) }
        searchQuery = query
        // addValueEventListener returns the listener it registered, and that listener is kept so
        // it can be removed later.
        searchListener = query?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                // A query with no matches clears the previous results too.
                innModelList.clear()
                if (snapshot.exists()) {
                    val inns = ArrayList<InnModel>()
                    for (innSnapshot in snapshot.children) {
                        val innModel = innSnapshot.getValue(InnModel::class.java)
                        if (innModel != null) {
                            inns.add(innModel)
                        }
                    }
                    innModelList.addAll(inns)
                }
                adapterSInn.notifyDataSetChanged()
            }

            // A cancelled query leaves the list showing its last results.
            override fun onCancelled(error: DatabaseError) {

            }
        })
    }
    /**
     * Signed-out search. The query itself can order only by searchText, so entries with read ==
     * true are picked out on the device when the answer arrives.
     */
    private fun filter(keyWord: String) {
        // A query is sent only if the current list holds at least one entry with read == true, and
        // its one live listener replaces the last search's. Only read == true entries are listed;
        // a keyword with none of them keeps the list as it is.
        searchListener?.let { searchQuery?.removeEventListener(it) }
        for(inn in innModelList){
            if(inn.read == true){
                val query = mFirebaseDatabase?.orderByChild("searchText")?.startAt(keyWord)
                    ?.endAt(keyWord + "\uf8ff")
                searchQuery = query
                searchListener = query?.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {

                        val inns = ArrayList<InnModel>()
                        for (innSnapshot in snapshot.children) {
                            val innModel = innSnapshot.getValue(InnModel::class.java)
                            if (innModel != null && innModel.read == true) {
                                inns.add(innModel)
                            }
                        }
                        // Example: for a keyword whose matches all have read false, inns stays
                        // empty and the rows listed before remain on screen.
                        if (inns.isNotEmpty()) {
                            innModelList.clear()
                            innModelList.addAll(inns)
                            adapterSInn.notifyDataSetChanged()
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {

                    }
                })
                // Stops after the first read == true entry, so at most one query and one listener
                // are set up per call.
                break
            }
        }
    }


    /**
     * Opens DetailActivity for a row of the search list, passing the entry under "data".
     */
    override fun onPlaceClick(place: InnModel) {
        val intent = Intent(this, DetailActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("data", place)
        intent.putExtras(bundle)
        startActivity(intent)
    }


    /**
     * Builds the same edit, hide and delete menu as the paged rows, anchored on the tapped view.
     * In the hide branch, intent is this activity's own launch intent.
     */
    override fun onMoreClick(place: InnModel, view: View) {
        val popup = PopupMenu(this, view)
        // inflating menu from xml resource
        popup.menuInflater.inflate(R.menu.menu_action, popup.menu)
        val item = popup.menu.findItem(R.id.hide)
        if (place.read == true) {
            item.title = "Ẩn"
        } else item.title = "Hiện"
        // adding click listener
        popup.setOnMenuItemClickListener {
            when (it?.itemId) {
                R.id.edit -> {
                    val intent = Intent(this, CreateInforActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("data", place)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    return@setOnMenuItemClickListener true
                }
                R.id.hide -> {
                    if (place.read == true) {
                        val inn = InnModel()
                        inn.time = place.time
                        inn.namePerson = place.namePerson
                        inn.addressPerson = place.addressPerson
                        inn.detail = place.detail
                        inn.searchText = place.searchText
                        inn.key = place.key
                        inn.read = false
                        hideOrShow(inn)
                        startActivity(intent)
                    } else {
                        val inn = InnModel()
                        inn.time = place.time
                        inn.namePerson = place.namePerson
                        inn.addressPerson = place.addressPerson
                        inn.detail = place.detail
                        inn.searchText = place.searchText
                        inn.key = place.key
                        inn.read = true
                        hideOrShow(inn)
                        startActivity(intent)
                    }
                    return@setOnMenuItemClickListener true
                }
                R.id.delete -> {
                    deleteInn(place)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }

        popup.show()

    }

    fun checkLogin(): Boolean {
        // auth is lateinit and is assigned in onCreate, so calling this any earlier throws.
        return auth.currentUser != null
    }

    fun deleteInn(innModel: InnModel) {

        // Writing null deletes the child named by the entry's key. On success the activity
        // restarts with its own launch intent, and on failure nothing happens.
        mFirebaseDatabase?.child("${innModel.key}")?.setValue(null)?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                startActivity(intent)
            }
        }
    }

    private fun logout() {
        // Only after the user confirms, the user is signed out and this activity is finished and
        // started again with the same intent, so the new instance opens in the signed-out state.
        MaterialAlertDialogBuilder(this)
            .setMessage("Bạn có chắc chắn muốn đăng xuất ?")
            .setNegativeButton("Hủy bỏ") { di, _ ->
                di.dismiss()
            }
            .setPositiveButton("Đồng ý") { di, _ ->
                FirebaseAuth.getInstance().signOut()
                finish()
                startActivity(intent)
                di.dismiss()
            }
            .show()
    }

    /**
     * updateChildren writes only the keys put in the map, so other children of the stored entry,
     * namePerson among them, keep their stored values. A null read is written as true.
     */
    fun hideOrShow(innModel: InnModel) {
        val inn = HashMap<String, Any>()
        inn["time"] = "${innModel.time}"
        inn["addressPerson"] = "${innModel.addressPerson}"
        inn["detail"] = "${innModel.detail}"
        inn["searchText"] = "${innModel.searchText}"
        inn["key"] = "${innModel.key}"
        inn["read"] = innModel.read ?: true
        Log.d("kk", "${innModel.read}")
        mFirebaseDatabase?.child("${innModel.key}")?.updateChildren(inn)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also closes the activities below this one in the task that share its
        // affinity, so Back leaves the app's stack instead of returning to an earlier screen.
        finishAffinity()
    }
}
