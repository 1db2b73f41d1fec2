/*
 * A TCP client that reports every event as an Android Message to GHandler, which passes it through
 * the added ISockHandler chain on the Looper thread that built the client. connect opens the
 * socket on a new thread and posts CONNECTED or FAIL_CONNECTION. CONNECTED starts a receive thread
 * that decodes beans into RECEIVE messages until a read fails, then posts DISCONNECTED. send
 * queues beans for one send thread at a time, which encodes them and posts SEND or FAIL_SEND. A
 * decoder must be set before a connection succeeds.
 */
package ra.genius.net.sock;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ra.genius.net.GBean;
import ra.genius.net.GLog;
import ra.genius.net.sock.codec.ISockDecoder;
import ra.genius.net.sock.codec.ISockEncoder;
import ra.genius.net.sock.handler.ISockHandler;

public class GSockClient
{
	public static final int CONNECTED = 1000;
	public static final int DISCONNECTED = 1001;

	public static final int RECEIVE = 1100;
	public static final int SEND = 1101;

	public static final int FAIL_CONNECTION = 9000;
	public static final int FAIL_SEND = 9001;

	private Socket mSock = null;
	private DataInputStream mDis = null;
	private DataOutputStream mDos = null;

	private ConnectRunnable mConn = null;
	private SendRunnable mSend = null;
	private ReceiveRunnable mReceive = null;
	/**
	 * Set only by dispatchForceStop; disconnect clears it and posts DISCONNECTED only when it was
	 * set.
	 */
	private AtomicBoolean isForceStop = new AtomicBoolean(false);

	private ArrayList< ISockHandler > mHandlerList = new ArrayList< ISockHandler >();

	private InetSocketAddress mHost = null;
	private int mTimeout = 5000;

	private ISockDecoder mDecoder = null;
	private ISockEncoder mEncoder = null;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the client must be
	 * built on a thread that has one.
	 */
	private GHandler mHandler = new GHandler();

	public GSockClient()
	{
		mConn = new ConnectRunnable();
		mSend = new SendRunnable();
		mReceive = new ReceiveRunnable();
	}

	public void connect( String address, int port )
	{
		mHost = new InetSocketAddress(address, port);
		connect();
	}

	/**
	 * Reuses the address from the last connect(address, port) and returns at once; the outcome
	 * arrives later as a message.
	 */
	public void connect()
	{
		Thread connectThread = new Thread(mConn);
		connectThread.start();
	}

	/**
	 * Closing the socket fails a receive thread blocked on it; if that reaches dispatchForceStop,
	 * it finds mSock null and DISCONNECTED is posted.
	 */
	public void disconnect()
	{
		try
		{
			if( mSock != null ) mSock.close();
			mSock = null;

			if( isForceStop.getAndSet(false) )
			{
				mHandler.sendEmptyMessage(DISCONNECTED);
			}
		} catch( IOException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shares the client lock with ConnectRunnable, so a loop that read socket A returns here once
	 * mSock has become a newer socket B.
	 */
	private synchronized void dispatchForceStop( Socket sock )
	{
		// A receive loop that outlived its socket leaves the socket of a newer connect open.
		if( mSock != null && mSock != sock ) return;
		isForceStop.set(true);
		disconnect();
	}

	public boolean isConnected()
	{
		Socket sock = mSock;
		return (sock != null && sock.isConnected());
	}

	/**
	 * getAndSet returns STANDBY only when no send thread is running; otherwise NEW_COMMAND makes
	 * the running thread's final compareAndSet fail, so it polls again and this bean is not
	 * stranded.
	 */
	public void send( GBean cmd )
	{
		mSend.queue.add(cmd);

		// Start a send thread only if none is currently running
		if( mSend.state.getAndSet(SendRunnable.NEW_COMMAND) == SendRunnable.STANDBY )
		{
			Thread sendThread = new Thread(mSend);
			sendThread.setName("SEND_THREAD");
			sendThread.start();
		}
	}

	public GSockClient addHandler( ISockHandler handler )
	{
		mHandlerList.add(handler);
		return this;
	}

	public GSockClient setDecoder( ISockDecoder decoder )
	{
		this.mDecoder = decoder;
		return this;
	}

	public GSockClient setEncoder( ISockEncoder encoder )
	{
		this.mEncoder = encoder;
		return this;
	}

	private class ConnectRunnable implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				synchronized( GSockClient.this )
				{
					if( mSock != null && mSock.isConnected() ) mSock.close();

					mSock = new Socket();
				}
				// Runs outside the lock because it can block for up to mTimeout, 5000 ms.
				mSock.connect(mHost, mTimeout);

				mDis = new DataInputStream(mSock.getInputStream());
				mDos = new DataOutputStream(mSock.getOutputStream());

				mHandler.sendEmptyMessage(CONNECTED);
				GLog.trace("소켓 연결이 완료되었습니다");
			} catch( IOException e )
			{
				mHandler.sendEmptyMessage(FAIL_CONNECTION);
				GLog.trace("소켓 연결간 오류가 발생했습니다.", e);
			}
		}
	}

	private class SendRunnable implements Runnable
	{
		public static final int STANDBY = 0;
		public static final int PROCESS = 1;
		public static final int NEW_COMMAND = 2;

		public ConcurrentLinkedQueue< GBean > queue = new ConcurrentLinkedQueue< GBean >();
		public AtomicInteger state = new AtomicInteger(STANDBY);

		@Override
		public void run()
		{
			while( true )
			{
				state.set(PROCESS);

				// 전송할 명령이 있으면 전송한다.
				GBean cmd = queue.poll();
				if( cmd != null )
				{
					// Without an encoder the bean is dropped and no message is posted.
					if( mEncoder != null )
					{
						Message msg = new Message();

						try
						{
							msg.what = SEND;
							msg.obj = mEncoder.encode(mDos, cmd);

						} catch( Exception e )
						{
							GLog.trace("전송 실패", e);
							msg.what = FAIL_SEND;
							msg.obj = cmd;

						} finally
						{
							// Posts SEND with the encoder's returned object, or FAIL_SEND with the
							// bean that failed.
							mHandler.sendMessage(msg);
						}
					}

					continue;
				}

				// Stop only if no new command arrived since the last poll
				if( state.compareAndSet(PROCESS, STANDBY) ) break;
			}
		}
	}

	private class ReceiveRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Captured at start so a failure is tied to the socket this loop reads.
			Socket sock = mSock;
			try
			{
				while( true )
				{
					// Blocks until the decoder returns a bean; any exception ends the loop.
					GBean cmd = mDecoder.decode(mDis);

					Message msg = new Message();
					msg.what = RECEIVE;
					msg.obj = cmd;

					mHandler.sendMessage(msg);
				}
			} catch( Exception e )
			{
				if( e instanceof EOFException )
				{
					GLog.trace("서버에서 세션을 종료시켰습니다.", e);
					dispatchForceStop(sock);
				} else if( e instanceof SocketException )
				{
					GLog.trace("소켓 에러", e);
					dispatchForceStop(sock);
				} else
				{
					GLog.e(e.getMessage(), e);
					dispatchForceStop(sock);
				}
			}
		}
	}

	private class GHandler extends Handler
	{
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage( Message msg )
		{
			if( msg != null )
			{
				GBean bean = (GBean)msg.obj;
				int msgCode = msg.what;

				// CONNECTED, DISCONNECTED and FAIL_CONNECTION carry no object, so handlers get an
				// empty GBean instead of null.
				if( bean == null ) bean = new GBean();

				if( msgCode == CONNECTED )
				{
					// Started only after CONNECTED is delivered, by which point mDis was already
					// assigned before the message was sent.
					Thread receiveThread = new Thread(mReceive);
					receiveThread.setName("RECEIVE_THREAD");
					receiveThread.start();
				}

				// Each handler passes its result on to the next; a null result ends the chain
				for( int i = 0; i < mHandlerList.size(); i++ )
				{
					if( bean == null ){ break; }
					bean = mHandlerList.get(i).handle(msgCode, bean);
				}
			}
			else
			{
				super.handleMessage(msg);
			}
		}
	}
}
