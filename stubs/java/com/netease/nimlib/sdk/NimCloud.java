package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.misc.DirCacheFileType;
import com.netease.nimlib.sdk.misc.MiscService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the NIM SDK stand-in: plays the NIM cloud and this device's client, in process. It is
 * every service NIMClient.getService hands out. All state changes run on the main thread, and
 * every observer event and callback is delivered there.
 * <p>
 * Service side (what the cloud and the account's other devices do; the app never calls these,
 * tests do): {@link MsgService#sendCustomNotification}, {@link #otherClientOnline},
 * {@link #otherClientKicksOut} and {@link #reset}.
 */
public final class NimCloud implements AuthService, AuthServiceObserver, MiscService, MsgService,
        MsgServiceObserve, TeamService {

    static final NimCloud INSTANCE = new NimCloud();

    private String account;
    private int kickedClientType;
    private int lastTeamId;
    private final List<TeamRecord> teams = new ArrayList<>();
    private final Map<String, List<OnlineClient>> otherClients = new HashMap<>();
    private final Set<Observer<StatusCode>> statusObservers = new LinkedHashSet<>();
    private final Set<Observer<List<OnlineClient>>> clientObservers = new LinkedHashSet<>();
    private final Set<Observer<CustomNotification>> notificationObservers = new LinkedHashSet<>();

    private NimCloud() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Service side: the account is now also online on another client (multi-device login). */
    public static void otherClientOnline(String account, OnlineClient client) {
        post(() -> {
            INSTANCE.clientsOf(account).add(client);
            INSTANCE.notifyOtherClients(account);
        });
    }

    /**
     * Service side: the account logs in on a client of the given type that takes over; if this
     * client is logged in with it, it is logged out and gets KICKOUT.
     */
    public static void otherClientKicksOut(String account, int clientType) {
        post(() -> {
            if (account.equals(INSTANCE.account)) {
                INSTANCE.kickedClientType = clientType;
                INSTANCE.account = null;
                INSTANCE.notifyAll(INSTANCE.statusObservers, StatusCode.KICKOUT);
            }
        });
    }

    /** Service side: forgets accounts, teams, other clients and observers (a fresh cloud). */
    public static void reset() {
        NimCloud c = INSTANCE;
        c.account = null;
        c.kickedClientType = 0;
        c.lastTeamId = 0;
        c.teams.clear();
        c.otherClients.clear();
        c.statusObservers.clear();
        c.clientObservers.clear();
        c.notificationObservers.clear();
    }

    // --- AuthService

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return new NimFuture<>(() -> {
            if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                throw new NimFuture.Failure(302);
            }
            account = info.getAccount();
            notifyAll(statusObservers, StatusCode.LOGINED);
            if (!clientsOf(account).isEmpty()) {
                notifyOtherClients(account);
            }
            return info;
        });
    }

    @Override
    public void logout() {
        post(() -> {
            if (account != null) {
                account = null;
                notifyAll(statusObservers, StatusCode.UNLOGIN);
            }
        });
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        return new NimFuture<>(() -> {
            String me = loggedIn();
            if (!clientsOf(me).remove(client)) {
                throw new NimFuture.Failure(404);
            }
            notifyOtherClients(me);
            return null;
        });
    }

    @Override
    public int getKickedClientType() {
        return kickedClientType;
    }

    // --- observers

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    @Override
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        observe(clientObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        observe(notificationObservers, observer, register);
    }

    private static <E> void observe(Set<Observer<E>> set, Observer<E> observer, boolean register) {
        if (register) {
            set.add(observer);
        } else {
            set.remove(observer);
        }
    }

    /** Called on the main thread; a copy, so observers may unregister while they are called. */
    private <E> void notifyAll(Set<Observer<E>> set, E event) {
        for (Observer<E> o : new ArrayList<>(set)) {
            o.onEvent(event);
        }
    }

    private void notifyOtherClients(String of) {
        if (of.equals(account)) {
            notifyAll(clientObservers, new ArrayList<>(clientsOf(of)));
        }
    }

    private List<OnlineClient> clientsOf(String of) {
        List<OnlineClient> list = otherClients.get(of);
        if (list == null) {
            list = new ArrayList<>();
            otherClients.put(of, list);
        }
        return list;
    }

    private String loggedIn() {
        if (account == null) {
            throw new NimFuture.Failure(403);
        }
        return account;
    }

    // --- MsgService

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        return new NimFuture<>(() -> {
            if (notification.getSessionId() != null && notification.getSessionId().equals(account)) {
                notifyAll(notificationObservers, notification);
            }
            return null;
        });
    }

    // --- TeamService

    @Override
    public InvocationFuture<List<Team>> queryTeamList() {
        return new NimFuture<>(() -> {
            String me = loggedIn();
            List<Team> mine = new ArrayList<>();
            for (TeamRecord t : teams) {
                if (t.members.contains(me)) {
                    mine.add(t);
                }
            }
            return mine;
        });
    }

    @Override
    public InvocationFuture<CreateTeamResult> createTeam(String name, List<String> accounts) {
        return new NimFuture<>(() -> {
            TeamRecord team = new TeamRecord(String.valueOf(++lastTeamId), name, loggedIn());
            team.members.addAll(accounts);
            teams.add(team);
            return new CreateTeamResult(team);
        });
    }

    private static final class TeamRecord implements Team {
        final String id;
        final String name;
        final String creator;
        final Set<String> members = new LinkedHashSet<>();

        TeamRecord(String id, String name, String creator) {
            this.id = id;
            this.name = name;
            this.creator = creator;
            members.add(creator);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getCreator() {
            return creator;
        }

        @Override
        public int getMemberCount() {
            return members.size();
        }
    }

    // --- MiscService

    @Override
    public InvocationFuture<Long> getSizeOfDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        return new NimFuture<>(() -> {
            long size = 0;
            for (DirCacheFileType type : types) {
                size += sizeOf(cacheDir(type));
            }
            return size;
        });
    }

    @Override
    public InvocationFuture<Void> clearDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        return new NimFuture<>(() -> {
            for (DirCacheFileType type : types) {
                File[] files = cacheDir(type).listFiles();
                if (files != null) {
                    for (File f : files) {
                        delete(f);
                    }
                }
            }
            return null;
        });
    }

    private static File cacheDir(DirCacheFileType type) {
        Context context = NIMClient.getContext();
        return new File(context.getCacheDir(), "nim/" + type.name().toLowerCase(Locale.ROOT));
    }

    private static long sizeOf(File f) {
        File[] children = f.listFiles();
        if (children == null) {
            return f.isFile() ? f.length() : 0;
        }
        long size = 0;
        for (File c : children) {
            size += sizeOf(c);
        }
        return size;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
