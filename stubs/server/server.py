# Stand-in for the app's server (API host and both CDN hosts), for running the app locally; not the real server.
# Start: python3 stubs/server/server.py --port 8080, then run the app with -Dprividex.server=http://127.0.0.1:8080
# State lives in memory. CDN files are the plain files under stubs/server/cdn; permissions.json grants permissions
# by phone number; maps.json holds the keyed maps (with their keys), listed to users with their maps_<id> permission.
# Activation codes ("sent by SMS") are printed to the console.
import argparse, json, os, random, re, secrets, threading, time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
CDN = os.path.join(HERE, "cdn")
TYPES = {".json": "application/json", ".html": "text/html; charset=utf-8", ".csv": "text/csv", ".png": "image/png"}
CODE_TTL = 120
QR_TTL = 60
HEALTHY, SUSPICIOUS, INFECTED = 1, 2, 3
COLORS = {HEALTHY: 0xFF4CAF50, SUSPICIOUS: 0xFFFF9800, INFECTED: 0xFFF44336}
STATE_TEXT = {HEALTHY: "healthy", SUSPICIOUS: "suspicious", INFECTED: "infected"}
PERSON_FIELDS = ("name", "risk_group", "national_id", "phone_number", "height", "weight")

lock = threading.Lock()
users = {}      # phone -> {"id", "phone_number", "people": [person ids], "permissions", "device_id", "firebase_token"}
people = {}     # id -> person dict (wire names) + "_events", "_infected"
codes = {}      # (kind, phone) -> (code, expiry, data)
tokens = {}     # access token -> [phone, expiry, refresh token]
qr_codes = {}   # code -> (person id, expiry)
tests = {}      # barcode -> test
places, questions, reports = [], [], []
token_ttl = 3600


class Fail(Exception):
    def __init__(self, status, message):
        self.status, self.message = status, message


def now():
    return time.time()


def new_id(prefix, table):
    return prefix + str(len(table) + 1)


def send_code(kind, phone, data=None):
    code = "%05d" % random.randrange(100000)
    codes[(kind, phone)] = (code, now() + CODE_TTL, data)
    print("[sms] to %s: code %s (%s)" % (phone or "-", code, kind), flush=True)


def take_code(kind, phone, code):
    entry = codes.get((kind, phone))
    if not entry or entry[1] < now() or entry[0] != str(code):
        raise Fail(400, "wrong or expired code")
    del codes[(kind, phone)]
    return entry[2]


def national_id_ok(nid):
    if not re.fullmatch(r"\d{10}", nid):
        return False
    r = sum(int(nid[i]) * (10 - i) for i in range(9)) % 11
    return (r if r < 2 else 11 - r) == int(nid[9])


def person_input(body, person):
    new = dict(person, **{f: body[f] for f in PERSON_FIELDS if f in body})
    if "name" in body and len(str(body["name"])) < 3:
        raise Fail(400, "name too short")
    if new.get("national_id") and not national_id_ok(str(new["national_id"])):
        raise Fail(400, "invalid national id")
    person.update(new)  # changed only once every check passed
    return person


def new_person(body):
    pid = new_id("p", people)
    p = {"id": pid, "name": "", "national_id": "", "phone_number": "", "risk_group": 0, "height": 0, "weight": 0,
         "_events": [], "_infected": False}
    people[pid] = person_input(body, p)
    return p


def health_events(p):  # type 0; location and meeting events say nothing of health
    return [e for e in p["_events"] if e["type"] == 0]


def health_state(p):
    if p["_infected"]:
        return INFECTED
    events = health_events(p)
    last = events[-1]["data"] if events else {}
    return SUSPICIOUS if any(v not in (0, "0") for k, v in last.items() if k != "version") else HEALTHY


def event_time(e):
    try:
        return datetime.strptime(e["create_time"], "%Y-%m-%dT%H:%M:%S").replace(tzinfo=timezone.utc).timestamp()
    except (KeyError, ValueError, TypeError):
        return 0


def person_json(p):
    out = {k: v for k, v in p.items() if not k.startswith("_")}
    last = max((event_time(e) for e in p["_events"]), default=0)
    out.update(health_state=health_state(p), health_message="", unique_id="U" + p["id"].upper(),
               checkup_overdue=now() - last > 86400, recent_health_events=health_events(p)[-10:])
    return out


def family(user):
    return {"id": user["id"], "phone_number": user["phone_number"], "permissions": user["permissions"],
            "is_medic": "medic" in user["permissions"],
            "people": [person_json(people[i]) for i in user["people"] if i in people]}


def granted(phone):
    try:
        with open(os.path.join(HERE, "permissions.json")) as f:
            table = json.load(f)
    except (OSError, ValueError):
        table = {}
    return list(dict.fromkeys(table.get("*", []) + table.get(phone, [])))


def issue_tokens(phone):
    access, refresh = secrets.token_hex(16), secrets.token_hex(16)
    tokens[access] = [phone, now() + token_ttl, refresh]
    return {"access_token": access, "refresh_token": refresh}


def own_person(user, pid):
    if pid not in user["people"]:
        raise Fail(404, "person not found")
    return people[pid]


def need(user, permission):
    if permission not in user["permissions"]:
        raise Fail(403, "not permitted")


def paged(items, q):
    per = int(q.get("per_page", ["20"])[0])
    page = max(1, int(q.get("page", ["1"])[0]))
    per = per if per > 0 else max(1, len(items))
    last = max(1, -(-len(items) // per))
    return {"data": items[(page - 1) * per:page * per], "current_page": page, "last_page": last,
            "per_page": per, "total": len(items)}


# --- handlers: (body, user or None, query, *path groups) -> (status, json) ---

def register(b, u, q):
    phone = str(b.get("phone_number", ""))
    if not re.fullmatch(r"09\d{9}", phone):
        raise Fail(400, "invalid phone number")
    send_code("register", phone, {"risk_group": b.get("risk_group", 0)})
    return {"phone_number": phone, "activate_ttl": CODE_TTL}


def resend(b, u, q):
    phone = str(b.get("phone_number", ""))
    entry = codes.get(("register", phone))
    if not entry:
        raise Fail(404, "no registration for this phone")
    send_code("register", phone, entry[2])
    return {"phone_number": phone, "activate_ttl": CODE_TTL}


def activate(b, u, q):
    phone = str(b.get("phone_number", ""))
    data = take_code("register", phone, b.get("code"))
    user = users.get(phone)
    if not user:
        user = users[phone] = {"id": new_id("u", users), "phone_number": phone, "people": [],
                               "permissions": granted(phone)}
        user["people"].append(new_person({"name": phone, "phone_number": phone, "risk_group": data["risk_group"]})["id"])
    return dict(issue_tokens(phone), user=family(user))


def refresh(b, u, q):
    entry = tokens.get(b.get("access_token"))
    if not entry or entry[2] != b.get("refresh_token"):
        raise Fail(401, "invalid token")
    entry[2] = None  # a refresh token works once
    return issue_tokens(entry[0])


def revoke(b, u, q, token=None):
    if tokens.pop(token, None) is None:
        raise Fail(401, "invalid token")
    return {}


def push_token(b, u, q):
    u["device_id"], u["firebase_token"] = b.get("device_id"), b.get("firebase_token")
    return {}


def add_person(b, u, q):
    u["people"].append(new_person(dict(b, name=b.get("name", "")))["id"])
    return family(u)


def edit_person(b, u, q, pid):  # left-out national id / phone mean "empty"; left-out height / weight are kept
    person_input(dict({"national_id": "", "phone_number": ""}, **b), own_person(u, pid))
    return family(u)


def delete_person(b, u, q, pid):
    own_person(u, pid)
    if u["people"][0] == pid:
        raise Fail(400, "the primary person cannot be deleted")
    u["people"].remove(pid)
    return family(u)


def share_person(b, u, q, pid):
    own_person(u, pid)
    other = users.get(str(b.get("user", "")))
    if not other:
        raise Fail(404, "user not found")
    if pid not in other["people"]:
        other["people"].append(pid)
    return {}


def qr_code(b, u, q):
    code = "%08d" % random.randrange(10 ** 8)
    qr_codes[code] = (u["people"][0], now() + QR_TTL)
    return {"code": code, "ttl": QR_TTL}


def state_by_code(b, u, q):
    code = q.get("code", [""])[0]
    entry = qr_codes.get(code)
    if entry and entry[1] >= now():
        p = people[entry[0]]
    else:
        p = next((p for p in people.values() if code and p["national_id"] == code), None)
    if not p:
        raise Fail(404, "unknown code")
    s = health_state(p)
    return {"color": COLORS[s] - (1 << 32), "message": "%s: %s" % (p["name"] or p["phone_number"], STATE_TEXT[s]),
            "health_state": s}


def guard_add(b, u, q):
    need(u, "moragheb_salamat")
    person_input(dict(b, name=b.get("name", "")), {})
    phone = str(b.get("phone_number", ""))
    send_code("health_guard:" + u["phone_number"], phone, b)
    return {"ttl": CODE_TTL}


def guard_verify(b, u, q):
    data = take_code("health_guard:" + u["phone_number"], str(b.get("phone_number", "")), b.get("code"))
    u["people"].append(new_person(data)["id"])
    return family(u)


def medic_register(b, u, q):
    if not national_id_ok(str(b.get("national_id", ""))) or not b.get("mc_code"):
        raise Fail(400, "national id and medical code needed")
    u["medic"] = {"national_id": b["national_id"], "mc_code": b["mc_code"]}
    if "medic" not in u["permissions"]:
        u["permissions"].append("medic")
    return family(u)


def mark(national_id, infected):
    for p in people.values():
        if national_id and p["national_id"] == national_id:
            p["_infected"] = infected


def medic_people(b, u, q):
    need(u, "medic")
    reports.append(dict(b, reporter=u["phone_number"]))
    mark(b.get("national_id"), True)
    return {"id": len(reports)}


def submit_test(b, u, q):
    barcode = str(b.get("barcode", ""))
    if not barcode or barcode in tests:
        raise Fail(400 if not barcode else 409, "barcode missing or already used")
    tests[barcode] = dict(b, by=u["phone_number"])
    mark(b.get("national_id"), b.get("result") == 1)
    return {"barcode": barcode}


def test_result(b, u, q, barcode):
    test = tests.get(barcode)
    if not test:
        raise Fail(404, "test not found")
    test["result"] = b.get("result")
    mark(test.get("national_id"), test["result"] == 1)
    return {"barcode": barcode, "result": test["result"]}


def bulk_events(b, u, q):
    for e in b.get("events", []):
        p = people.get(e.get("person"))
        if p is not None and isinstance(e.get("data"), dict):
            p["_events"].append({"create_time": e.get("create_time", ""), "data": e["data"], "type": e.get("type", 0)})
            p["_events"].sort(key=event_time)
    return family(u) if u else {"received": len(b.get("events", []))}


def list_places(b, u, q):
    return paged([p for p in places if p["_owner"] == u["id"]], q)


def add_place(b, u, q):
    if len(str(b.get("name", ""))) < 3 or not (b.get("phone_number") or b.get("postal_code")):
        raise Fail(400, "name and phone number or postal code needed")
    pid = len(places) + 1
    places.append(dict(b, id=pid, qr_code="PLACE-%d-%s" % (pid, secrets.token_hex(4)), generator=u["phone_number"], _owner=u["id"]))
    return places[-1]


def list_questions(b, u, q):
    return paged([x for x in questions if x["_owner"] == u["id"]], q)


def add_question(b, u, q):
    text = b.get("description", b.get("text", ""))
    if not b.get("title") or not text:
        raise Fail(400, "title and description needed")
    questions.append({"id": len(questions) + 1, "title": b["title"], "text": text, "answer": "", "answered": False,
                      "helpful": 0, "post": None, "create_time": datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S"), "_owner": u["id"]})
    return questions[-1]


def find_question(qid):
    if not qid.isdigit() or not 0 < int(qid) <= len(questions):
        raise Fail(404, "question not found")
    return questions[int(qid) - 1]


def answer_question(b, u, q, qid):  # for a person answering by hand (curl)
    x = find_question(qid)
    x.update(answer=str(b.get("answer", "")), answered=True, post=b.get("post"))
    return x


def helpful(b, u, q, qid):
    x = find_question(qid)
    if x["_owner"] != u["id"] or b.get("helpful") not in (1, 2):
        raise Fail(400, "helpful must be 1 or 2 on your own question")
    x["helpful"] = b["helpful"]
    return x


def enc_maps(b, u, q):
    with open(os.path.join(HERE, "maps.json")) as f:
        return {"list": [m for m in json.load(f)["list"] if "maps_" + m["id"] in u["permissions"]]}


A = "/api/v1"
ROUTES = [(m, re.compile(A + p + "$"), f, auth) for m, p, f, auth in [
    ("POST", "/user/register", register, False), ("POST", "/user/activate", activate, False),
    ("POST", "/user/activate/code", resend, False), ("POST", "/user/token/refresh", refresh, False),
    ("DELETE", "/user/token/revoke", revoke, False), ("GET", "/user/profile", lambda b, u, q: family(u), True),
    ("POST", "/user/push_token", push_token, True), ("POST", "/user/people", add_person, True),
    ("PUT", "/user/people/([^/]+)", edit_person, True), ("DELETE", "/user/people/([^/]+)", delete_person, True),
    ("POST", "/user/people/([^/]+)/share", share_person, True),
    ("GET|POST", "/user/generate_qr_code", qr_code, True), ("GET", "/user/health_state_by_qr_code", state_by_code, True),
    ("POST", "/user/health_guard/people", guard_add, True), ("POST", "/user/health_guard/people/verify", guard_verify, True),
    ("POST", "/user/medic/register", medic_register, True), ("POST", "/user/medic/people", medic_people, True),
    ("POST", "/test", submit_test, True), ("PUT", "/test/([^/]+)/result", test_result, True),
    ("POST", "/event/bulk", bulk_events, None), ("GET", "/map", enc_maps, True),
    ("GET", "/places", list_places, True), ("POST", "/places", add_place, True),
    ("GET", "/questions", list_questions, True), ("POST", "/questions", add_question, True),
    ("PUT", "/questions/(\\d+)", answer_question, True), ("POST", "/questions/(\\d+)/helpful", helpful, True)]]


def public(obj):
    if isinstance(obj, dict):
        return {k: public(v) for k, v in obj.items() if not k.startswith("_")}
    return [public(v) for v in obj] if isinstance(obj, list) else obj


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, ctype="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(public(body), ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def static(self, path):
        full = os.path.realpath(os.path.join(CDN, path.lstrip("/")))
        if not full.startswith(CDN + os.sep) or not os.path.isfile(full):
            return self.reply(404, {"message_fa": "not found"})
        with open(full, "rb") as f:
            self.reply(200, f.read(), TYPES.get(os.path.splitext(full)[1], "application/octet-stream"))

    def handle_any(self):
        url = urlsplit(self.path)
        if self.command == "GET" and re.match(r"/(data|map)/", url.path):
            return self.static(url.path)
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}") if length else {}
            for method, pattern, fn, auth in ROUTES:
                m = pattern.match(url.path)
                if m and self.command in method.split("|"):
                    break
            else:
                raise Fail(404, "no such endpoint")
            with lock:
                token = self.headers.get("Access-Token")
                entry = tokens.get(token)
                user = users.get(entry[0]) if entry and entry[1] >= now() else None
                if (auth or token) and not user and auth is not False:
                    raise Fail(401, "invalid or expired token")
                args = m.groups() + ((token,) if fn is revoke else ())
                self.reply(200, fn(body if isinstance(body, dict) else {}, user, parse_qs(url.query), *args))
        except Fail as e:
            self.reply(e.status, {"message_fa": e.message, "message": e.message})
        except (ValueError, TypeError, KeyError) as e:
            self.reply(400, {"message_fa": "bad request", "message": str(e)})

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Stand-in for the app's server")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--token-ttl", type=int, default=3600, help="seconds an access token lives")
    a = ap.parse_args()
    token_ttl = a.token_ttl
    print("stand-in server on http://%s:%d (app: -Dprividex.server=http://%s:%d)" % (a.host, a.port, a.host, a.port), flush=True)
    ThreadingHTTPServer((a.host, a.port), Handler).serve_forever()
