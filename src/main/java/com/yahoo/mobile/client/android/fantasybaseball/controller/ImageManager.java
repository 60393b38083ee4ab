package com.yahoo.mobile.client.android.fantasybaseball.controller;

import android.content.Context;

import com.yahoo.mobile.client.android.fantasybaseball.data.db.ImageDbStore;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketListener;
import com.yahoo.mobile.client.android.fantasybaseball.job.ITicketProcessor;
import com.yahoo.mobile.client.android.fantasybaseball.job.Ticket;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketListenerData;
import com.yahoo.mobile.client.android.fantasybaseball.job.TicketProcessorData;
import com.yahoo.mobile.client.android.fantasybaseball.network.NetworkUtils;
import com.yahoo.mobile.client.android.fantasybaseball.util.Logger;
import com.yahoo.mobile.client.share.network.HttpConnException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Controller class for handling images. Can get and cache images.
 * 
 */
public class ImageManager implements ITicketListener, ITicketProcessor {

    /**
     * Set by the first getInstance call and never replaced. processTicket and onTicketReturn read
     * it, so getInstance must run before any image ticket is processed.
     */
    private static Context s_context = null;

    /** Private constructor for singleton. */
    private ImageManager() {
    }

    /* Singleton holder pattern */
    private static class SingletonHolder {
        // Static variable inside *Holder class gets initialized only upon
        // calling getInstance(); final makes sure it only gets assigned once.
        private static final ImageManager INSTANCE = new ImageManager();
    }

    /**
     * Gets the singleton instance of the {@link ImageManager}.
     * 
     * @param context
     *            The {@link ImageManager} needs to have access to an Android
     *            {@link Context} to read images.
     * 
     * @return The singleton instance of the {@link ImageManager}
     */
    public static ImageManager getInstance(Context context) {
        // Only the first caller's context is kept. Later calls with another context still get the
        // same instance and the same context.
        if (s_context == null) {
            // The getApplicationContext() method is guaranteed by Android to
            // always return the application global context. This ensures that
            // s_context is only ever assigned the global context which shall
            // exist throughout the lifetime of the application and does not
            // pose a risk of "probable memory leak" by holding onto a short
            // lived Activity instance.
            s_context = context.getApplicationContext();
        }
        return ImageManager.SingletonHolder.INSTANCE;
    }

    /* ------------- ITicketListener closure ------------- */
    // Listener ticket IDs handled by this class
    private static final int TICKET_CACHE_IMAGE = 0;

    @Override
    public void onTicketReturn(Ticket pTicket, int pErrorCode, String pMessage) {
        // Any non-zero error code skips caching, so a failed download is never saved.
        if (pErrorCode != 0) {
            return;
        }
        switch (pTicket.getListenerData().getID()) {
        case TICKET_CACHE_IMAGE:

            // The param order is the one built in getImage: 0 URL, 1 uniqId, 2 caching flag. Only
            // getImage attaches this listener, so bytes read by getImageFromDb are not written
            // back.
            String imageUrl = (String) pTicket.getProcessorData().getParams()[0];
            // This is unboxed below, so index 2 must hold a non-null Boolean.
            Boolean lIsCacheingAllowed = (Boolean) pTicket.getProcessorData().getParams()[2];
            byte[] lData = (byte[]) pTicket.getProcessorData().getData();
            if (lIsCacheingAllowed && lData != null) {
                ImageDbStore.saveToDb(s_context, imageUrl, lData);
            }
            break;

        default:
            break;
        }
    }

    /* ------------- ITicketProcessor closure ------------- */
    private static final int METHOD_GET_IMAGE = 0;
    private static final int METHOD_GET_IMAGE_FROM_DB = 1;

    @Override
    public void processTicket(Ticket pTicket) throws Exception {
        try {
            TicketProcessorData lProcessData = pTicket.getProcessorData();
            // Params fields. 0 = imageUrl 1= uniqId 2= isCachingAllowed
            String lUrl = (String) lProcessData.getParams()[0];

            byte[] lImageData;
            // Any processor ID other than METHOD_GET_IMAGE_FROM_DB downloads from the network.
            if (lProcessData.getID() == METHOD_GET_IMAGE_FROM_DB) {
                lImageData = ImageDbStore.getImageFromDb(s_context, lUrl);
            } else {

                NetworkUtils communicator = new NetworkUtils(s_context, NetworkUtils.sNetworkApi,
                        NetworkUtils.RequestType.NO_LOGIN_NO_YQL, lUrl);
                InputStream is = communicator.query();
                // The body is read before the status check. On a non-200 code the throw discards
                // the bytes, and setData is not reached.
                lImageData = NetworkUtils.getBytesFromStream(is);
                if (HttpURLConnection.HTTP_OK != communicator.getRespCode()) {
                    throw new HttpConnException(communicator.getRespCode(),
                            "HTTP response code: "
                                    + communicator.getRespCode(), null);
                }
            }

            lProcessData.setData(lImageData);

            // The parent gets fresh processor data holding the image bytes and its own earlier
            // params. The params are null if it had no processor data.
            if (pTicket.getParentTicket() != null) {
                TicketProcessorData processorData = pTicket.getParentTicket()
                        .getProcessorData();
                // Reuse same parameters, with the exception to setting the final
                // data bytes.
                Object[] params = (processorData == null) ? null
                        : processorData.getParams();
                pTicket.getParentTicket().setProcessorData(
                        new TicketProcessorData(lImageData, params));
            }
        } catch (HttpConnException lException) {
            Logger.error("Exception caught in ImageManager.processTicket()"
                    + lException.getMessage(), lException);

            // The status is the HTTP code, e.g. 404. An exception carrying 200 is reported as 1
            // instead.
            String errorMsg = "Connection error: " + lException.getMessage();
            // special case for code 1
            int status = (HttpURLConnection.HTTP_OK != lException.getRespCode()) ? lException
                    .getRespCode() : 1;
            pTicket.setProcessorStatus(status, errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(status, errorMsg);
            }
        } catch (IOException lException) {
            Logger.error("Exception caught in ImageManager.processTicket()"
                    + lException.getMessage(), lException);

            String errorMsg = "IOException: " + lException.getMessage();
            // I/O failures always report status 2, and child and parent get the same status and
            // message. Other exceptions propagate to the caller.
            pTicket.setProcessorStatus(Ticket.TICKET_RC_IO_EXCEPTION,
                    errorMsg);
            if (pTicket.getParentTicket() != null) {
                pTicket.getParentTicket().setProcessorStatus(
                        Ticket.TICKET_RC_IO_EXCEPTION, errorMsg);
            }
        }
    }

    /**
     * Adds a child ticket to the given ticket that downloads the image at the
     * given URL and, if allowed, caches it in the image database.
     * 
     * @param pTicket
     *            The {@link Ticket} to which the result of the get Image
     *            operation will be added as a child.
     * 
     * @param pUrl
     *            The URL from which the image is to be retrieved.
     * @param uniqId
     *            The unique id of the image.
     * @param pIsCachingallowed
     *            True if caching allowed.
     */
    public void getImage(final Ticket pTicket, final String pUrl,
            final String uniqId, final boolean pIsCachingallowed) {
        // A null or empty URL adds no child ticket and leaves pTicket unchanged.
        if (pUrl == null || pUrl.length() == 0) {
            return;
        }
        Boolean lIsCachingAllowed;
        if (pIsCachingallowed) {
            lIsCachingAllowed = Boolean.TRUE;
        } else {
            lIsCachingAllowed = Boolean.FALSE;
        }
        // The params order here must match the indexes read in processTicket and onTicketReturn.
        Ticket lChildTicket = new Ticket(
                "METHOD_GET_IMAGE",
                new TicketProcessorData(this, METHOD_GET_IMAGE, null, new Object[] {
                        pUrl, uniqId, lIsCachingAllowed }));
        lChildTicket.setListenerData(new TicketListenerData(this,
                TICKET_CACHE_IMAGE));
        pTicket.addChild(lChildTicket);
    }

    /**
     * Adds a child ticket that reads the cached bytes for the URL from the image database. No
     * listener is set, so nothing is cached again. A null or empty URL adds nothing.
     */
    public void getImageFromDb(final Ticket pTicket, final String pUrl) {
        if (pUrl == null || pUrl.length() == 0) {
            return;
        }
        Ticket lChildTicket = new Ticket("METHOD_GET_IMAGE_FROM_DB",
                new TicketProcessorData(this, METHOD_GET_IMAGE_FROM_DB, null, 
                        new Object[] { pUrl }));
        pTicket.addChild(lChildTicket);
    }

}
