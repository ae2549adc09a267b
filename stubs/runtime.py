#!/usr/bin/env python3
"""Stand-in for the platform's runtime service, which the message centre calls through UserAPI.

Not the real runtime: it serves, from runtime-data.json beside it, the five GETs that UserAPI
declares, under the feign path (myapps.feign-path), on 127.0.0.1:8081. It reads who the caller
is from the subject of the JWT in the accessToken cookie and checks no signature."""
import base64
import json
import os
import re
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

FEIGN_PATH = "/runtime"
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "runtime-data.json")) as f:
    DATA = json.load(f)


def user(user_id):
    return next((u for u in DATA["users"] if u["id"] == user_id), None)


def token_subject(cookie_header):
    try:
        token = SimpleCookie(cookie_header)["accessToken"].value
        payload = token.split(".")[1]
        return json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))["sub"]
    except (KeyError, IndexError, ValueError):
        return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def profile(self, user_id):
        found = user(user_id)
        if found is None:
            self.answer(404, {"errcode": 404, "message": "no such user: %s" % user_id, "data": None})
        else:
            self.answer(200, {"errcode": 0, "message": "ok", "data": found})

    def do_GET(self):
        url = urlparse(self.path)
        path = url.path[len(FEIGN_PATH):] if url.path.startswith(FEIGN_PATH + "/") else None
        users_of = re.fullmatch(r"/api/runtime/users/(domain|department)/([^/]+)/users", path or "")
        if path == "/api/runtime/users/myprofile":
            subject = token_subject(self.headers.get("Cookie", ""))
            if subject is None:
                self.answer(401, {"errcode": 401, "message": "no valid accessToken", "data": None})
            else:
                self.profile(subject)
        elif path == "/api/runtime/users/profile":
            self.profile(parse_qs(url.query).get("id", [""])[0])
        elif users_of:
            key = "domainId" if users_of.group(1) == "domain" else "deptId"
            self.answer(200, [u for u in DATA["users"] if u[key] == users_of.group(2)])
        elif path == "/api/runtime/department/list":
            self.answer(200, {"errcode": 0, "message": "ok", "data": DATA["departments"]})
        else:
            self.answer(404, {"errcode": 404, "message": "not found", "data": None})


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 8081), Handler).serve_forever()
