/*
 * Runs the app's mailbox as one shared instance that joins activity lifecycle callbacks once the
 * application is created. It keeps the service and character info, the current user and a new-mail
 * observer, and passes queries on to MailboxDataManager. Most public calls are moved onto the main
 * thread before they touch that state. Polling results come in through the receiver and go to the
 * observer, or are held until an activity resumes if the activation checker forbids delivery.
 * Tracking needs initialize plus a user, restarts when either changes, and stops 700 ms after a
 * stop leaves the app not activated.
 */
package kr.co.callalin.npaccount.mailbox;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.mailbox.internal.ActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.MailboxDataManager;
import kr.co.callalin.npaccount.mailbox.internal.MailboxNewMessagePollingReceiver;
import kr.co.callalin.npaccount.mailbox.internal.MailboxResultDispatchUtil;
import kr.co.callalin.npaccount.mailbox.internal.NXPMailboxEventTracker;
import kr.co.callalin.npaccount.mailbox.internal.NativeActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.UnityActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.UnrealActivationStateChecker;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.internal.model.MailboxUser;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

public class NXPMailbox extends NXPActivityLifecycleCallbackAdapter {

	/**
	 * Registered by the static block below, so the instance only gets activity callbacks after the
	 * application's create callback has fired.
	 */
	private static NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks applicationLifecycleCallback = new NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks() {
		@Override
		public void onCreate(Application application) {
			NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(NXPMailbox.getInstance());
		}
	};

	static {
		NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback);
	}

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialization
	 * makes that thread-safe.
	 */
	private static class LazyHolder {
		private static final NXPMailbox INSTANCE = new NXPMailbox();
	}

	/**
	 * Written on the main thread and volatile so readers on other threads, such as checkMailbox,
	 * see the latest reference.
	 */
	private volatile MailboxInitialInfo initialInfo = null;
	private volatile MailboxUser currentMailboxUser = null;
	/**
	 * Set only in initialize and never reset, so once true it stays true.
	 */
	private boolean isInitialized;

	private Handler uiHandler;
	private NXPMailboxEventObserver newMailEventObserver;
	/**
	 * Last set polled, whether or not it was delivered; used to drop repeats and for checkMailbox
	 * to replay.
	 */
	private volatile NXPMailboxEventSet lastMailboxEventSet;
	/**
	 * Holds at most one set; a newer undeliverable set replaces an older one.
	 */
	private volatile NXPMailboxEventSet pendingEventSet;

	private MailboxDataManager mailBoxDataManager;

	private MailboxNewMessagePollingReceiver mailboxNewMessagePollingReceiver = new MailboxNewMessagePollingReceiver() {
		@Override
		public void onReceiveEvent(NXPMailboxEventSet eventSet) {

			// The same set polled twice notifies only once, and sets without new events are never
			// delivered.
			if (eventSet.hasNewEvent() && !eventSet.equals(lastMailboxEventSet)) {
				handleNewEvent(eventSet);
			}
			// Recorded even when nothing was delivered, so set A, then an empty set, then A again
			// delivers A a second time.
			lastMailboxEventSet = eventSet;
		}
	};

	/**
	 * Posted with a delay from onActivityStopped and cancelled when tracking is restarted.
	 */
	private Runnable delayedStopEventTrackingRunnable = new Runnable() {
		@Override
		public void run() {
			stopEventTracking();
		}
	};

	private NXPMailboxEventTracker eventTracker;


	private ActivationStateChecker activationStateChecker;

	public static NXPMailbox getInstance(){
		return LazyHolder.INSTANCE;
	}

	private NXPMailbox(){
		eventTracker = NXPMailboxEventTracker.getInstance();
		// Wires the receiver into the shared tracker before any tracking can start.
		eventTracker.setMailBoxNewEventPollingReceiver(mailboxNewMessagePollingReceiver);
		activationStateChecker = createActivationStateChecker();

		mailBoxDataManager = new MailboxDataManager();
		isInitialized = false;
		uiHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Checks for Unity first, then Unreal, and falls back to the native checker.
	 */
	private ActivationStateChecker createActivationStateChecker() {

		if(NXPUnity.getUnityPlayerClass() != null){
			return new UnityActivationStateChecker();
		}else if(NXPUnreal.getUnrealClass() != null){
			return new UnrealActivationStateChecker();
		}
		else{
			return new NativeActivationStateChecker();
		}
	}

	private void handleNewEvent(NXPMailboxEventSet eventSet){
		if(activationStateChecker.canReceiveEvent()){
			// Copied to a local so the null check and the call use the same observer.
			NXPMailboxEventObserver observer = newMailEventObserver;
			if(observer != null){
				observer.onNewMail(eventSet);
			}
		}else{
			pendingEventSet = eventSet;
		}
	}

	public void setCurrentMailboxUser(final MailboxUser user) {
		ToyLog.d("setCurrentMailboxUser :" + user);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isUserChanged = updateCurrentMailboxUser(user);
				if(isUserChanged){
					refreshEventTracking();
				}

			}
		});


	}

	/**
	 * Examples: null to null gives false; null to a user, or a user to null, gives true; an equal
	 * user gives false. A user set to null stops tracking, and the restart is then refused.
	 */
	private boolean updateCurrentMailboxUser(MailboxUser user){
		if(currentMailboxUser == null && user == null){
			return false;
		}

		boolean isChangedUser = true;
		if(currentMailboxUser!=null && user!=null){
			isChangedUser = !currentMailboxUser.equals(user);
		}
		currentMailboxUser = user;

		ToyLog.d("isChangedUser:"+isChangedUser);
		return isChangedUser;
	}

	/**
	 * Calling again replaces the info and observer and restarts tracking with them.
	 */
	public void initialize(final MailboxInitialInfo mailboxInitialInfo, final NXPMailboxEventObserver newMailEventObserver){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initialInfo = mailboxInitialInfo;
				NXPMailbox.this.newMailEventObserver = newMailEventObserver;
				isInitialized = true;

				refreshEventTracking();
			}
		});

	}

	public void queryMailbox(final MailboxQueryInfo mailboxQueryInfo, final NXPMailboxListener nxpMailboxListener){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked in order: initialization first, then login; each failure goes to the
				// listener instead of the manager.
				if(!isInitialized || initialInfo == null){
					MailboxResultDispatchUtil.dispatchResult(nxpMailboxListener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_INITIALIZED.getCode(),"mailbox not initialized", "mailbox not initialized"));
					return;
				}

				if(currentMailboxUser == null){
					MailboxResultDispatchUtil.dispatchResult(nxpMailboxListener, new NXToyMailboxResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
					return;
				}

				// Read when the runnable runs, so a character change queued earlier is already in
				// effect.
				int serviceId = initialInfo.serviceId;
				long npsn = currentMailboxUser.npsn;
				String npToken = currentMailboxUser.npToken;
				String characterId = initialInfo.characterId;

				mailBoxDataManager.queryMailbox(serviceId, npsn, npToken, characterId, mailboxQueryInfo, nxpMailboxListener);


			}
		});


	}

	/**
	 * Same guards and parameters as queryMailbox, with the paging key in place of the query info.
	 */
	public void queryNextMailbox(final String nextQueryKey, final NXPMailboxListener nxpMailboxListener){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized || initialInfo == null){
					MailboxResultDispatchUtil.dispatchResult(nxpMailboxListener, new NXToyMailboxResult(NXToyErrorCode.MAILBOX_NOT_INITIALIZED.getCode(),"mailbox not initialized", "mailbox not initialized"));
					return;
				}

				if(currentMailboxUser == null){
					MailboxResultDispatchUtil.dispatchResult(nxpMailboxListener, new NXToyMailboxResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
					return;
				}

				int serviceId = initialInfo.serviceId;
				long npsn = currentMailboxUser.npsn;
				String npToken = currentMailboxUser.npToken;
				String characterId = initialInfo.characterId;

				mailBoxDataManager.queryNextMailbox(serviceId, npsn, npToken, characterId, nextQueryKey, nxpMailboxListener);


			}
		});


	}

	/**
	 * 메일 정보가 오기를 기다리지 않고 수신했었던 new mail 이벤트를 다시 전달한다.
	 */
	public void checkMailbox(){
		// Runs on the caller's thread and replays the last set regardless of activation state or
		// repeat filtering.
		if(!isInitialized){
			ToyLog.d("NXPMailbox not initialized");
			return;
		}

		NXPMailboxEventSet curEventSet = lastMailboxEventSet;
		if(newMailEventObserver != null && curEventSet != null && curEventSet.hasNewEvent()){
			newMailEventObserver.onNewMail(curEventSet);
		}
	}

	/**
	 * 캐릭터 전환에 따라 메일함을 변경하기 위함
	 */
	public void changeCharacterLinkedMailbox(final String characterId){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isInitialized || initialInfo == null){
					ToyLog.e("mailbox not initialized");
					return;
				}

				int serviceId = initialInfo.serviceId;

				// Keeps the serviceId and swaps only the character. Clearing both event sets keeps
				// the old character's events from being delivered and stops the new character's
				// first set from being dropped as a repeat.
				initialInfo = new MailboxInitialInfo(serviceId, characterId);
				pendingEventSet = null;
				lastMailboxEventSet = null;

				refreshEventTracking();
			}
		});
	}

	public void getMailboxSettingInfo(final NXPMailboxSettingListener nxpMailboxSettingListener){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Needs only a logged-in user, not initialize.
				if(currentMailboxUser == null){
					MailboxResultDispatchUtil.dispatchResult(nxpMailboxSettingListener, new NXToyMailboxSettingResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user", "not logged in user"));
					return;
				}
				String npToken = currentMailboxUser.npToken;

				mailBoxDataManager.getMailboxSettingInfo(npToken, nxpMailboxSettingListener);

			}
		});


	}

	/**
	 * Stopping first matters because start is skipped while a task runs, which would leave the old
	 * npsn, token and character in use.
	 */
	private void refreshEventTracking(){

		stopEventTracking();
		startEventTrackingIfAvailable();
	}

	private void startEventTrackingIfAvailable(){
		if(isInitialized && initialInfo!=null && currentMailboxUser != null){
			if(!activationStateChecker.isActivated()){
				ToyLog.d("application is not activated.");
				return;
			}

			// Cancels a pending delayed stop, so coming back within 700 ms keeps the tracker
			// running.
			uiHandler.removeCallbacks(delayedStopEventTrackingRunnable);
			long npsn = currentMailboxUser.npsn;
			String npToken = currentMailboxUser.npToken;
			String characterId = initialInfo.characterId;

			if(!eventTracker.isRunningTask()){
				eventTracker.startEventTracking(npsn, npToken, characterId);
			}

		}else{
			ToyLog.d("can not start eventTracking. initialInfo:"+initialInfo+", mailboxUser:"+currentMailboxUser);
		}

	}


	private void stopEventTracking(){
		if(eventTracker.isRunningTask()){
			eventTracker.stopEventTracking();
		}
	}


	private void runOnUiThread(Runnable run){
		// Runs at once on the main thread; otherwise it is posted, and posted runnables keep their
		// order.
		if(Looper.myLooper() == Looper.getMainLooper()){
			run.run();
		} else{
			uiHandler.post(run);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		activationStateChecker.onActivityStarted(activity);
		// Each activity start tries to start tracking; it does nothing while already running or
		// not activated.
		startEventTrackingIfAvailable();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activationStateChecker.onActivityResumed(activity);

		// 후반처리가 안되어있는 이벤트가 있으면 후반 처리한다.
		if(isInitialized && activationStateChecker.canReceiveEvent()){
			// Cleared before delivery so each pending set goes out only once.
			NXPMailboxEventSet curPendingEvent = pendingEventSet;
			if(curPendingEvent != null && newMailEventObserver != null){
				pendingEventSet = null;
				newMailEventObserver.onNewMail(curPendingEvent);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		activationStateChecker.onActivityPaused(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		activationStateChecker.onActivityStopped(activity);
		if(!isInitialized){
			return;
		}

		// The delay leaves room for a quick activity switch: a start within 700 ms removes the
		// runnable before it stops tracking.
		if(!activationStateChecker.isActivated()){		// Suspended로 판단
			// immediately 가 아니라 delay 0.7 초정도
			uiHandler.postDelayed(delayedStopEventTrackingRunnable, 700L);
		}

	}
}
