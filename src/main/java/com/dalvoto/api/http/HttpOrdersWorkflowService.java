/*
 * Handles order requests that arrive on the Otto event bus. Each subscriber either calls a
 * Retrofit order endpoint with the session's API key or runs a task on the local database through
 * DBOperationManager, then posts a matching response event back on the bus. Order lists fetched
 * from the server go through updateOrderInfo, which sets each order's offer count, lowest price
 * and nearest distance to the user, and are saved with createOrUpdate in one transaction before
 * being reported. When a fetch fails, the cached orders are read instead and reported with the
 * flag set to true. buildRestAdapter must run before any network handler, because it creates the
 * service those handlers call.
 */
package com.dalvoto.api.http;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Subscribe;
import com.dalvoto.api.ApiCallback;
import com.dalvoto.api.IOrdersWorkflowService;
import com.dalvoto.api.events.request.GetOrderInfoById;
import com.dalvoto.api.events.request.LogoutEvent;
import com.dalvoto.api.events.request.OnAcceptProposalEvent;
import com.dalvoto.api.events.request.OnApproveProposalEvent;
import com.dalvoto.api.events.request.OnLoadOrdersEvent;
import com.dalvoto.api.events.request.OnLoadProposalsForOrderEvent;
import com.dalvoto.api.events.request.OnLoadTimeLineEvent;
import com.dalvoto.api.events.request.OnObdResultsDropEvent;
import com.dalvoto.api.events.request.OnObdResultsStoringEvent;
import com.dalvoto.api.events.request.OnOrderCreationEvent;
import com.dalvoto.api.events.request.RequestEvent;
import com.dalvoto.api.events.respond.OnOrderByIdEvent;
import com.dalvoto.api.events.respond.OrderCreatedEvent;
import com.dalvoto.api.events.respond.OrdersLoadedEvent;
import com.dalvoto.api.events.respond.ProposalAcceptedEvent;
import com.dalvoto.api.events.respond.ProposalApprovedEvent;
import com.dalvoto.api.events.respond.ProposalsLoadedEvent;
import com.dalvoto.api.events.respond.TimeLineLoadedEvent;
import com.dalvoto.api.http.retrofit.IRetrofitOrdersWorkflowService;
import com.dalvoto.local.db.DBHelper;
import com.dalvoto.local.db.DBOperationManager;
import com.dalvoto.local.db.DBOperationManager.IDBTask;
import com.dalvoto.local.db.dao.OBDSavedResulstDao;
import com.dalvoto.local.db.dao.OrdersDao;
import com.dalvoto.model.IBaseProposal;
import com.dalvoto.model.LocationPoint;
import com.dalvoto.model.OBDSavedResults;
import com.dalvoto.model.OrderInfo;
import com.dalvoto.model.OrderStatus;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.ProposalInfoShort;
import com.dalvoto.model.TimeLineItem;
import com.dalvoto.model.TimeLineType;
import com.dalvoto.model.UserSession;
import com.dalvoto.model.api.EmptyResponse;
import com.dalvoto.model.api.ListResponse;
import com.dalvoto.utils.DistanceUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class HttpOrdersWorkflowService extends ApiDataService
							    implements IOrdersWorkflowService {

	/**
	 * Retrofit proxy for the order endpoints; it stays null until buildRestAdapter has run.
	 */
	private IRetrofitOrdersWorkflowService service;
	
	@Override
	public void buildRestAdapter(String url) {
		super.buildRestAdapter(url);
		// The parent call has to run first so that restAdapter exists when the proxy is created
		// from it.
		service = restAdapter.create(IRetrofitOrdersWorkflowService.class);
	}

	@Override
	@Subscribe
	public void logout(final LogoutEvent ev) {
		// Runs synchronously on the thread that posted the logout, so the table is gone before
		// this handler returns.
		DBHelper databaseHelper = OpenHelperManager.
				getHelper(context, DBHelper.class);
		
		// Dropping the OrderInfo table removes every cached order, so the next cache read starts
		// from nothing.
		databaseHelper.dropTable(
					OrderInfo.class, 
					databaseHelper.getConnectionSource());
		// Balances the getHelper call above, because OpenHelperManager reference-counts the shared
		// helper.
		OpenHelperManager.releaseHelper();
	}

	@Override
	@Subscribe
	public void getOrderById(final GetOrderInfoById event) {
		
		// The lookup runs through DBOperationManager rather than on the bus thread, and the result
		// comes back in onSuccess.
		DBOperationManager.execute(new IDBTask<OrderInfo>() {

			@Override
			public OrderInfo runAsync(DBHelper helper) throws SQLException {
				OrdersDao ordersDao = helper.getOrdersDao();
				return ordersDao.queryForId(event.getOrderId());
			}

			@Override
			public void onSuccess(OrderInfo result) {
				// ORMLite's queryForId returns null when no row matches, so the response can carry
				// a null order.
				OnOrderByIdEvent respond = new OnOrderByIdEvent(event, result);
				eventBus.post(respond);
			}

			@Override
			public void onError(Exception exc) {
				// On a database error only a log line is written, so no response event reaches
				// subscribers.
				Log.d("SEARCH ORDER", "NOT FOUND");
			}
		});
	}

	@Override
	@Subscribe
	public void onStoreOBDResults(final OnObdResultsStoringEvent event) {
		
		// When there is nothing to save, no task is queued.
		if(event.getForSaving() != null){
			DBOperationManager.execute(new IDBTask<Void>() {

				@Override
				public Void runAsync(DBHelper helper) throws SQLException {
					OBDSavedResulstDao saved = helper.getSavedObdDao();
					SQLiteDatabase db = helper.getWritableDatabase();
					// The write runs inside a transaction, and endTransaction in the finally block
					// rolls it back unless setTransactionSuccessful was reached.
					db.beginTransaction();
					try{
						saved.createOrUpdate(event.getForSaving());
						db.setTransactionSuccessful();
					}finally{
						db.endTransaction();
					}
					return null;
				}

				// Neither callback posts an event, so the requester gets no confirmation of the
				// store or of a failure.
				@Override
				public void onSuccess(Void result) {
				}

				@Override
				public void onError(Exception exc) {
				}
			});
		}
	}

	@Override
	@Subscribe
	public void onDropOBDResults(final OnObdResultsDropEvent event) {
		// When there is no id, no task is queued.
		if(event.getResultId() != null){
			DBOperationManager.execute(new IDBTask<Void>() {

				@Override
				public Void runAsync(DBHelper helper) throws SQLException {
					OBDSavedResulstDao saved = helper.getSavedObdDao();
					SQLiteDatabase db = helper.getWritableDatabase();
					db.beginTransaction();
					try{
						saved.deleteById(event.getResultId());
						db.setTransactionSuccessful();
					}finally{
						db.endTransaction();
					}
					return null;
				}

				// As with storing, no event is posted after a delete or a failed delete.
				@Override
				public void onSuccess(Void result) {
				}

				@Override
				public void onError(Exception exc) {
				}
			});
		}
	}

	@Override
	@Subscribe
	public void onOrderCreation(final OnOrderCreationEvent event) {
		UserSession session = event.getSession();
		
		// Without a session no request is sent and no response is posted.
		if(session != null){
			String apiKey = session.getApiKey();
			OrderInfo order = event.getOrder();
			service.createOrder(apiKey, order, 
					new ApiCallback<EmptyResponse>(event) {
						@Override
						public void handleDataSet(EmptyResponse dataSet,
								RequestEvent initial) {
							// The empty body of the server reply is ignored, and only success is
							// reported.
							OrderCreatedEvent respond = new OrderCreatedEvent(initial);
							eventBus.post(respond);
						}
					});
		}
	}

	@Override
	@Subscribe
	public void onLoadOrders(final OnLoadOrdersEvent event) {
		
		UserSession session = event.getSession();
		
		if(session != null){
			String apiKey = session.getApiKey();
			service.getOrders(apiKey, new ApiCallback<ListResponse<OrderInfo>>(event) {

				@Override
				public void handleDataSet(
						ListResponse<OrderInfo> dataSet, RequestEvent initial) {
					List<OrderInfo> datas = dataSet.getDatas();
					// The orders are saved before anything is posted, and persistOrders posts
					// OrdersLoadedEvent with the flag set to false once the transaction commits.
					persistOrders(datas, (OnLoadOrdersEvent) initial);
				}
				
				@Override
				public void failure(RetrofitError retrofitError) {
					// After the base class handles the error, the locally cached orders are posted
					// in place of the server's list.
					super.failure(retrofitError);
					loadFromCache(initial);
				}
			});
		}
	}
	
	@Override
	@Subscribe
	public void onLoadTimeLines(final OnLoadTimeLineEvent event) {
		
		UserSession session = event.getSession();
		
		if(session != null){
			String apiKey = session.getApiKey();
			// Uses the same getOrders endpoint as onLoadOrders; only the handling of the result
			// differs.
			service.getOrders(apiKey, new ApiCallback<ListResponse<OrderInfo>>(event) {

				@Override
				public void handleDataSet(
						ListResponse<OrderInfo> dataSet, RequestEvent initial) {
					List<OrderInfo> datas = dataSet.getDatas();
					persistTimelines(datas, (OnLoadTimeLineEvent) initial);
				}
				
				@Override
				public void failure(RetrofitError retrofitError) {
					super.failure(retrofitError);
					// If the network fails, the timeline is rebuilt from the cached orders and the
					// saved OBD results.
					loadFromCacheTimelines(initial);
				}
			});
		}
	}
	
	/**
	 * Reads every cached order and every saved OBD result, merges them with fillTimeLine and posts
	 * TimeLineLoadedEvent with the flag set to true.
	 */
	private void loadFromCacheTimelines(final RequestEvent event) {
		DBOperationManager.execute(new IDBTask<List<TimeLineItem>>() {

			@Override
			public List<TimeLineItem> runAsync(DBHelper helper)
					throws SQLException {
				OrdersDao ordersDao = helper.getOrdersDao();
				OBDSavedResulstDao savedObdDao = helper.getSavedObdDao();
				List<OrderInfo> orderInfos = ordersDao.queryForAll();
				List<OBDSavedResults> obdSaved = savedObdDao.queryForAll();
				return fillTimeLine(orderInfos,obdSaved);
			}

			@Override
			public void onSuccess(List<TimeLineItem> result) {
				TimeLineLoadedEvent respond = new TimeLineLoadedEvent(
						event, result, true);
				eventBus.post(respond);
			}

			@Override
			public void onError(Exception exc) {
			}
		});
	}
	
	/**
	 * Saves the server orders the same way persistOrders does, then merges them with the saved OBD
	 * results and posts the timeline with the flag set to false.
	 */
	private void persistTimelines(final List<OrderInfo> datas,
				final OnLoadTimeLineEvent initial) {
		if(datas != null){
			DBOperationManager.execute(new IDBTask<List<TimeLineItem>>() {

				@Override
				public List<TimeLineItem> runAsync(DBHelper helper)
						throws SQLException {
					LocationPoint point = initial.getPoint();
					// With no user point, updateOrderInfo computes no distances and each order's
					// minimum distance is set to -1.
					LatLng userPoint = (point == null) ? null : point.toLatLng();
					
					SQLiteDatabase db = helper.getWritableDatabase();
					OrdersDao ordersDao = helper.getOrdersDao();
					OBDSavedResulstDao savedDao = helper.getSavedObdDao();
					
					db.beginTransaction();

					try{
						for (OrderInfo orderInfo : datas) {
							updateOrderInfo(orderInfo,userPoint);
							ordersDao.createOrUpdate(orderInfo);
						}
						db.setTransactionSuccessful();
					}finally{
						db.endTransaction();
					}
					
					// The OBD results are read after the orders transaction has committed, outside
					// it.
					List<OBDSavedResults> obdSaved = savedDao.queryForAll();
					
					return fillTimeLine(datas,obdSaved);
				}

				@Override
				public void onSuccess(List<TimeLineItem> result) {
					TimeLineLoadedEvent respond = new TimeLineLoadedEvent(
							initial, result, false);
					eventBus.post(respond);
				}

				@Override
				public void onError(Exception exc) {
				}
			});
		}
	}
	
	/**
	 * The output lists all OBD items first and then all orders, each group in input order, with no
	 * sorting. For example, 2 saved results and 3 orders give 5 items, and the first two are
	 * ODB_ERROR. A null list adds nothing, and two null lists give an empty list.
	 */
	private List<TimeLineItem> fillTimeLine(List<OrderInfo> datas,
				List<OBDSavedResults> obdSaved) {
		List<TimeLineItem> events = new ArrayList<TimeLineItem>();
		
		if(obdSaved != null){
			for(OBDSavedResults results : obdSaved){
				TimeLineItem<OBDSavedResults> savedRes = 
						new TimeLineItem<OBDSavedResults>();
				savedRes.setModel(results);
				savedRes.setType(TimeLineType.ODB_ERROR);
				events.add(savedRes);
			}
		}
		
		if(datas != null){
			for(OrderInfo info : datas){
				TimeLineItem<OrderInfo> item = new TimeLineItem<OrderInfo>();
				item.setModel(info);
				// The order's status decides its timeline type through
				// TimeLineType.fromOrderStatus.
				item.setType(fillTypeUsingOrder(info));
				events.add(item);
			}
		}

		return events;
	}

	private TimeLineType fillTypeUsingOrder(OrderInfo info) {
		OrderStatus orderStatus = info.getOrderStatus();
		return TimeLineType.fromOrderStatus(orderStatus);
	}
	
	/**
	 * The whole orders table is returned unchanged; distances and prices are whatever was stored
	 * when the orders were last saved.
	 */
	private void loadFromCache(final RequestEvent event) {
		DBOperationManager.execute(new IDBTask<List<OrderInfo>>() {

			@Override
			public List<OrderInfo> runAsync(DBHelper helper)
					throws SQLException {
				OrdersDao ordersDao = helper.getOrdersDao();
				return ordersDao.queryForAll();
			}

			@Override
			public void onSuccess(List<OrderInfo> result) {
				OrdersLoadedEvent respond = new OrdersLoadedEvent(
						event, result, true);
				eventBus.post(respond);
			}

			@Override
			public void onError(Exception exc) {
			}
		});
	}
	
	/**
	 * A null list queues no task, so no OrdersLoadedEvent is posted for it.
	 */
	private void persistOrders(final List<OrderInfo> datas, 
								final OnLoadOrdersEvent initial) {
		if(datas != null){
			DBOperationManager.execute(new IDBTask<Void>() {

				@Override
				public Void runAsync(DBHelper helper)
						throws SQLException {
					
					LocationPoint point = initial.getPoint();
					LatLng userPoint = 
							(point == null) ? null : point.toLatLng();
					
					SQLiteDatabase db = helper.getWritableDatabase();
					OrdersDao ordersDao = helper.getOrdersDao();
					
					db.beginTransaction();

					try{
						for (OrderInfo orderInfo : datas) {
							updateOrderInfo(orderInfo,userPoint);
							ordersDao.createOrUpdate(orderInfo);
						}
						db.setTransactionSuccessful();
					}finally{
						db.endTransaction();
					}
					return null;
				}

				@Override
				public void onSuccess(Void result) {
					OrdersLoadedEvent respond = new OrdersLoadedEvent(
							initial, datas, false);
					eventBus.post(respond);
				}

				@Override
				public void onError(Exception exc) {
				}
			});
		}
	}

	/**
	 * Summarises the order from its short proposals; a null order is left as it is.
	 */
	private void updateOrderInfo(OrderInfo info, LatLng userPosition) {
		if(info != null){
			List<ProposalInfoShort> proposals = info.getShortsProposals();
			updateOrderInfo(info, userPosition, proposals);
		}
	}

	/**
	 * -1 marks that no value has been seen yet. For prices 120, 80 and 95, minPrice goes 120, then
	 * 80, and stays 80, with offersCount 3. An empty list sets -1, -1 and 0. A null list leaves
	 * all three fields untouched.
	 */
	private void updateOrderInfo(OrderInfo info, LatLng userPosition, 
			List<? extends IBaseProposal> proposals) {
		if(proposals != null){
			double minPrice = -1;
			double minDist = -1;
			for (IBaseProposal item : proposals) {
				
				double proposalPrice = item.getProposalPrice();
				
				if(minPrice < 0){
					minPrice = proposalPrice;
				}else{
					minPrice = Math.min(minPrice, proposalPrice);
				}
				
				// Distance is measured only when the user's position is known; otherwise minDist
				// stays -1.
				if(userPosition != null){
					LatLng proposalLocation = item.getProposalLocation();
					
					double dist = DistanceUtilities.
							computeDistance(userPosition,proposalLocation);
					
					if(minDist < 0){
						minDist = dist;
					}else{
						minDist = Math.min(minDist, dist);
					}
				}
			}
			
			info.setMinDistance(minDist);
			info.setOffersCount(proposals.size());
			info.setMinPrice(minPrice);
		}
	}
	
	@Override
	@Subscribe
	public void onGetProposalsForOrder(final OnLoadProposalsForOrderEvent event) {
		UserSession session = event.getSession();
		
		if(session != null){
			String apiKey = session.getApiKey();
			// The order id and position are copied into finals so the nested database task can use
			// them after this method returns.
			final String orderId = event.getOrderId();
			final LatLng userPosition = event.getUserPosition();
			service.getProposalsForOrder(apiKey, orderId, 
					new ApiCallback<ListResponse<ProposalInfo>>(event) {

						@Override
						public void handleDataSet(
								final ListResponse<ProposalInfo> dataSet,
								final RequestEvent initial) {
							
							// The database work is handed to DBOperationManager from inside the
							// network callback, and the response is posted only once it succeeds.
							DBOperationManager.execute(new IDBTask<Void>() {

								@Override
								public Void runAsync(DBHelper helper)throws SQLException {
									SQLiteDatabase db = helper.getWritableDatabase();
									OrdersDao ordersDao = helper.getOrdersDao();
									
									db.beginTransaction();

									try{
										// The cached order is read inside the same transaction
										// that writes it back, so the read and the update commit
										// together.
										OrderInfo orderInfo = ordersDao.queryForId(orderId);
										
										if(orderInfo != null){
											// This uses the full proposal list from the server
											// rather than the order's short proposals, so offer
											// count, lowest price and distance come from the fresh
											// data.
											updateOrderInfo(orderInfo,userPosition,dataSet.getDatas());
										}
										
										ordersDao.createOrUpdate(orderInfo);
										db.setTransactionSuccessful();
									}finally{
										db.endTransaction();
									}
									return null;
								}

								@Override
								public void onSuccess(Void result) {
									// The subscriber receives the server's proposal list itself,
									// not the updated order.
									ProposalsLoadedEvent respond = new ProposalsLoadedEvent(
											initial, dataSet.getDatas());
									eventBus.post(respond);		
								}

								@Override
								public void onError(Exception exc) {
									
								}
							});
						}
					});
		}
	}
	
	@Override
	@Subscribe
	public void acceptProposal(final OnAcceptProposalEvent event) {
		UserSession session = event.getSession();
		
		if(session != null){
			String apiKey = session.getApiKey();
			service.acceptProposal(apiKey, 
					event.getAccept(), 
					new ApiCallback<EmptyResponse>(event) {
						@Override
						public void handleDataSet(EmptyResponse dataSet,
								RequestEvent initial) {
							// Like order creation, only success is reported, and the body of the
							// reply is not used.
							ProposalAcceptedEvent respond = 
									new ProposalAcceptedEvent(initial);
							eventBus.post(respond);		
						}
					});
		}
	}

	@Override
	@Subscribe
	public void approveProposal(final OnApproveProposalEvent event) {
		UserSession session = event.getSession();
		
		if(session != null){
			String apiKey = session.getApiKey();
			service.approveProposal(apiKey, 
					event.getProposalId(), 
					new ApiCallback<EmptyResponse>(event) {
						@Override
						public void handleDataSet(EmptyResponse dataSet,
								RequestEvent initial) {
							ProposalApprovedEvent respond = 
									new ProposalApprovedEvent(initial);
							eventBus.post(respond);
						}
					});
		}
	}
}
