package com.melvilia.zuan.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvilia.zuan.server.StandInServer.Req;

import java.util.ArrayList;
import java.util.List;

import static com.melvilia.zuan.server.Backend.NOT_LOGIN;
import static com.melvilia.zuan.server.Backend.n;
import static com.melvilia.zuan.server.Backend.ok;
import static com.melvilia.zuan.server.Backend.s;

/**
 * The task list screen's endpoints (part of the backend stand-in): the tasks by state (1056: attr 0 可参与, 1 进行中,
 * 2 已结束) and category ("games" = categorys 1, "apps" = the others, else all), and the count of tasks going
 * (index/gettasknumber2: types 0 all, 1 games, 2 apps). The state is TaskEndpoints' participation of the user.
 */
class TaskListEndpoints {
    private final Backend b;
    private final TaskEndpoints tasks;

    TaskListEndpoints(Backend b) {
        this.b = b;
        this.tasks = new TaskEndpoints(b);
    }

    void register(StandInServer s) {
        s.route("api", "newindex/default", this::taskList);
        s.route("api", "index/gettasknumber2", this::doingCount);
    }

    /** 0 可参与, 1 进行中, 2 已结束 (finished, expired, gone or closed). */
    private int attr(JsonObject u, JsonObject t) {
        int p = tasks.participation(u, t);
        return p == 0 ? 0 : p == 3 ? 1 : 2;
    }

    private static boolean inCategory(JsonObject t, String category) {
        if ("games".equals(category)) return n(t, "categorys") == 1;
        if ("apps".equals(category)) return n(t, "categorys") != 1;
        return true;
    }

    private List<JsonObject> tasks(JsonObject u, int attr, String category) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (inCategory(t, category) && attr(u, t) == attr) rows.add(t);
        }
        return rows;
    }

    Object taskList(Req r) {
        JsonObject u = b.user(r);
        int attr = r.i("attr", 0);
        if (u == null && attr != 0) return NOT_LOGIN;
        JsonObject reply = Backend.page(tasks(u, attr, r.p("category")), r.i("page", 1) - 1, r.i("pagesize", 10), t -> {
            JsonObject o = Backend.homeItem(t);
            o.addProperty("intro", s(t, "word"));
            o.addProperty("remainder", "剩余" + Math.max(0, b.remainder(t)) + "份");
            o.addProperty("userReceive", u != null && b.finished(u, t) ? 1 : 0);
            o.addProperty("countdown", 0);
            o.addProperty("remaining_time", (int) Math.max(0, n(t, "end") - Backend.now()));
            o.addProperty("partic_survey", String.valueOf(b.where("progress", "task_id", s(t, "id")).size()));
            o.addProperty("categorys", n(t, "categorys"));
            o.addProperty("flow_attribute", n(t.getAsJsonArray("flows").get(0).getAsJsonObject(), "flow_attribute"));
            return o;
        });
        reply.addProperty("invitation_status", u != null && !s(u, "invite").isEmpty() ? 1 : 0);
        reply.addProperty("invitation_tips", u != null && !s(u, "invite").isEmpty() ? "" : "填写邀请码领红包");
        return reply;
    }

    Object doingCount(Req r) {
        JsonObject u = b.user(r);
        if (u == null) return NOT_LOGIN;
        String[] categories = {"", "games", "apps"};
        int types = r.i("types", 0);
        JsonObject reply = ok((JsonElement) null);
        reply.addProperty("count", tasks(u, 1, types >= 0 && types < 3 ? categories[types] : "").size());
        return reply;
    }
}
