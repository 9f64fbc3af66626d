/*
 * Holds the listener list, service and cache that controllers share, and delivers results to
 * listeners asynchronously. Subclasses set _callbacks before sending a request. Each notify method
 * then starts a new WelnonexBackgroundTask that walks the list and calls every non-null listener.
 * The id overloads add a filter through shouldNotifyThisListener.
 */
package com.welnonex.logic.controllers;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.List;

public abstract class Controller
{

	/**
	 * Subclasses replace this list for each request. The notify threads read the field only when
	 * they run, so they lock and iterate whichever list is current at that moment.
	 */
	protected List<IOnDataObjectReady> _callbacks;

	protected WelnonexService _welnonexService;

	protected ObjectsCache _objectsCache;

	public Controller()
	{

	}

	protected void setWelnonexService( WelnonexService welnonexService )
	{
		_welnonexService = welnonexService;
	}

	protected WelnonexService getWelnonexService()
	{
		return _welnonexService;
	}

	protected void notifyListenersOfInfoRecevied( final Pojo infoObject )
	{
		notifyListenersOfInfoRecevied( infoObject, null );
	}

	protected void notifyListenersOfInfoRecevied( final Pojo infoObject, final Integer id )
	{

		WelnonexBackgroundTask notifiyThread = new WelnonexBackgroundTask( new Runnable() {
			@Override
			public void run()
			{
				// A null result is dropped here, so listeners receive nothing for a null response.
				if( _callbacks != null && infoObject != null )
				{
					synchronized( _callbacks )
					{
						for( IOnDataObjectReady callback : _callbacks )
						{
							if( callback != null )
							{
								// With a null id every listener is called. Otherwise only
								// listeners whose shouldNotifyThisListener returns true are
								// called; for example, id 5 reaches only listeners that accept 5.
								if( id == null )
								{
									callback.onDataObjectReady( infoObject );
								}
								else
								{
									if( callback.shouldNotifyThisListener( id ) )
										callback.onDataObjectReady( infoObject );
								}
							}
						}
					}
				}
			}
		}, "Notify Thread" );
		notifiyThread.start();
	}

	protected void notifyListenersOfErrorResponse( final ErrorData errorType )
	{
		
		WelnonexBackgroundTask notifiyThread = new WelnonexBackgroundTask( new Runnable() {

			@Override
			public void run()
			{
				if( _callbacks != null )
				{
					// Unlike the id-aware overload, this loop takes no lock on _callbacks.
					for( IOnDataObjectReady callback : _callbacks )
					{
						if( callback != null )
							callback.onErrorResponse( errorType );
					}
				}
			}
		}, "Notify Thread" );
		notifiyThread.start();
	}

	protected void notifyListenersOfErrorResponse( final ErrorData errorType, final Integer id )
	{
		
		WelnonexBackgroundTask notifiyThread = new WelnonexBackgroundTask( new Runnable() {
			@Override
			public void run()
			{
				if( _callbacks != null )
				{
					synchronized( _callbacks )
					{
						for( IOnDataObjectReady callback : _callbacks )
						{
							if( callback != null )
							{
								if( id == null )
								{
									callback.onErrorResponse( errorType );
								}
								else
								{
									if( callback.shouldNotifyThisListener( id ) )
										callback.onErrorResponse( errorType );
								}
							}
						}
					}
				}
			}
		}, "Notify Thread" );
		notifiyThread.start();
	}
}
