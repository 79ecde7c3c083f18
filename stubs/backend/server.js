#!/usr/bin/env node
// Stand-in for the app's backend: one HTTP origin (127.0.0.1:PORT, default 3100) serving the
// member REST paths (POST, form / JSON / multipart bodies, {statusCode, message, data} envelope),
// socket.io 2.x for live workouts, placeholder media, uploaded profile pictures, the third-party
// (studio booking site) sign-in redirect, and a few /_admin/ calls for tests. State is in memory.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const busboy = require('busboy');
const st = require('./store');
const live = require('./live');
const { H, open, Fail } = require('./api');
const { S, PORT } = st;

const HOST = process.env.HOST || '127.0.0.1';
const MEDIA_DIR = path.join(__dirname, 'media');
const TYPES = { '.mp4': 'video/mp4', '.m3u8': 'application/vnd.apple.mpegurl', '.ts': 'video/mp2t', '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif', '.webp': 'image/webp' };

function send(res, code, message, data = null) {
  const body = JSON.stringify({ statusCode: code, message, data });
  res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

function tokenOf(req) {
  const h = req.headers;
  let t = h.authorization || h.access_token || h['access-token'] || h['x-access-token'] || '';
  t = String(t).replace(/^Bearer\s+/i, '').trim();
  return t && t !== 'null' && t !== 'undefined' ? t : null;
}

// Form fields, JSON object or multipart (text parts + optional profile_pic file) -> { params, file }
function readBody(req) {
  return new Promise((resolve, reject) => {
    const type = String(req.headers['content-type'] || '');
    const norm = (obj) => Object.fromEntries(Object.entries(obj || {}).filter(([, v]) => v != null && v !== '')
      .map(([k, v]) => [k, typeof v === 'object' ? JSON.stringify(v) : String(v)]));
    if (type.startsWith('multipart/form-data')) {
      const params = {}; let file = null;
      const bb = busboy({ headers: req.headers, limits: { fileSize: 5 * 1024 * 1024 } });
      bb.on('field', (k, v) => { if (v !== '') params[k] = v; });
      bb.on('file', (k, stream, info) => {
        const chunks = [];
        stream.on('data', (c) => chunks.push(c));
        stream.on('end', () => {
          if (k !== 'profile_pic' || !chunks.length) return;
          const ext = (path.extname(info.filename || '') || '.png').toLowerCase();
          file = { buf: Buffer.concat(chunks), mime: info.mimeType || TYPES[ext] || 'image/png', ext };
        });
      });
      bb.on('close', () => resolve({ params, file }));
      bb.on('error', reject);
      req.pipe(bb);
      return;
    }
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('error', reject);
    req.on('end', () => {
      const raw = Buffer.concat(chunks).toString('utf8');
      try {
        if (!raw.trim()) return resolve({ params: {} });
        if (type.includes('json') || /^\s*\{/.test(raw)) return resolve({ params: norm(JSON.parse(raw)) });
        resolve({ params: norm(Object.fromEntries(new URLSearchParams(raw))) });
      } catch (e) { reject(new Fail(400, 'Malformed request body.')); }
    });
  });
}

function serveFile(res, file, type) {
  fs.stat(file, (err, stat) => {
    if (err || !stat.isFile()) return send(res, 404, 'Not found');
    res.writeHead(200, { 'Content-Type': type || 'application/octet-stream', 'Content-Length': stat.size });
    fs.createReadStream(file).pipe(res);
  });
}

// ---- admin calls for tests (no token) ----
const ADMIN = {
  'verify-email': (p) => {
    const m = [...S.members.values()].find((x) => x.email && x.email.toLowerCase() === String(p.email || '').toLowerCase());
    if (!m) throw new Fail(404, 'No member with that email.');
    m.is_email_verified = true;
    return [{ user_id: m.user_id, email: m.email, is_email_verified: true }, 'Email verified'];
  },
  'app-version': (p) => {
    for (const k of Object.keys(S.appVersion)) if (p[k] != null) S.appVersion[k] = /version|minutes/.test(k) ? Number(p[k]) : p[k];
    live.tick();
    return [{ ...S.appVersion }, 'App version updated'];
  },
  // status: IN_WAITING_ROOM | STARTED | ENDED | CANCELLED, or start_in_seconds (+ duration_in_minutes) to reschedule
  activity: (p) => {
    const a = S.activities.get(p.activity_id);
    if (!a || a.type !== 'LIVE') throw new Fail(404, 'No live activity with that id.');
    const now = Date.now();
    if (p.duration_in_minutes != null) a.duration_in_minutes = Number(p.duration_in_minutes);
    const reschedule = (inSec) => { a.cancelled = false; a.stream_ended = false; a.start = now + inSec * 1000; a.end = a.start + a.duration_in_minutes * st.MIN; };
    if (p.status === 'STARTED') reschedule(0);
    else if (p.status === 'IN_WAITING_ROOM') reschedule(Number(p.start_in_seconds || 60));
    else if (p.status === 'ENDED') { a.start = Math.min(a.start, now); a.end = now; }
    else if (p.status === 'CANCELLED') a.cancelled = true;
    else if (p.start_in_seconds != null) reschedule(Number(p.start_in_seconds));
    else throw new Fail(400, 'Give status or start_in_seconds.');
    live.tick();
    return [st.activityJson(a), `Activity is ${st.activityStatus(a)}`];
  },
  'gym-link': (p) => {
    const m = [...S.members.values()].find((x) => x.email && x.email.toLowerCase() === String(p.email || '').toLowerCase());
    const g = S.gyms.get(p.gym_id);
    if (!m || !g) throw new Fail(404, 'Unknown member or studio.');
    let l = m.links.find((x) => x.gym_id === g.gym_id);
    if (!l) { l = { gym_id: g.gym_id }; m.links.push(l); }
    l.linked_status = Number(p.linked_status == null ? 1 : p.linked_status);
    if (l.linked_status === 2) l.rejection_comment = p.comment || null;
    if (l.linked_status === 1) st.addNotification(m.user_id, 'GYM_LINK_APPROVED', g.name, `${g.name} approved your membership.`, g);
    return [st.studioJson(g, l, m), 'Link updated'];
  },
  // the coach ends the stream of a live class that goes on: no playback URL until the class is rescheduled
  'end-coach-stream': (p) => {
    const a = S.activities.get(p.activity_id);
    if (!a || a.type !== 'LIVE') throw new Fail(404, 'No live activity with that id.');
    a.stream_ended = true;
    live.emitRoom(a.activity_id, 'live_stream_ended', {});
    return [live.activityInfo(a), 'Stream ended'];
  },
  'coach-message': (p) => {
    const a = S.activities.get(p.activity_id);
    if (!a) throw new Fail(404, 'No activity with that id.');
    return [live.coachMessage(a, String(p.message || '')), 'Sent'];
  },
  // count copies of an activity (ids <id>-1..n, with its bookings and sessions), e.g. for lists longer than a page
  copies: (p) => {
    const a = S.activities.get(p.activity_id);
    if (!a) throw new Fail(404, 'No activity with that id.');
    for (let i = 1; i <= Number(p.count || 1); i++) {
      const id = `${a.activity_id}-${i}`;
      S.activities.set(id, { ...a, activity_id: id, name: `${a.name} ${i}` });
      for (const b of [...S.bookings.values()]) if (b.activity_id === a.activity_id) S.bookings.set(`${id}|${b.user_id}`, { ...b, activity_id: id });
      for (const x of [...S.sessions.values()]) if (x.activity_id === a.activity_id) S.sessions.set(`${x.id}-${i}`, { ...x, id: `${x.id}-${i}`, activity_id: id });
    }
    return [null, 'Copied'];
  },
  'web-preview': () => [S.webPreview, 'Web preview events received'],
  reset: () => { st.load(); live.tick(); return [null, 'State reset to seed']; },
};

async function handle(req, res) {
  const url = new URL(req.url, 'http://x');
  const p = ('/' + url.pathname.replace(/^\/+/, '')).replace(/\/+$/, '') || '/';

  if (req.method === 'GET' || req.method === 'HEAD') {
    if (p.startsWith('/media/')) {
      const file = path.normalize(path.join(MEDIA_DIR, p.slice(7)));
      if (!file.startsWith(MEDIA_DIR + path.sep)) return send(res, 404, 'Not found');
      return serveFile(res, file, TYPES[path.extname(file)]);
    }
    if (p.startsWith('/uploads/')) {
      const f = S.uploads.get(p.slice(9));
      if (!f) return send(res, 404, 'Not found');
      res.writeHead(200, { 'Content-Type': f.mime, 'Content-Length': f.buf.length });
      return res.end(f.buf);
    }
    if (p === '/mt/authorize') { // studio booking site sign-in: approves at once and redirects back with a code
      const q = Object.fromEntries(url.searchParams);
      if (!S.members.has(q.user_id) || !S.gyms.has(q.gym_id) || !q.redirect_uri) return send(res, 400, 'Bad sign-in request');
      const code = st.newId('code');
      S.mtCodes.set(code, { user_id: q.user_id, gym_id: q.gym_id, state: q.state });
      res.writeHead(302, { Location: `${q.redirect_uri}?${new URLSearchParams({ code, state: q.state || '' })}` });
      return res.end();
    }
    if (p.startsWith('/mt/')) {
      res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' });
      return res.end('<!doctype html><title>Studio site</title><p>Studio booking site stand-in.</p>');
    }
    if (p === '/') return send(res, 200, 'Backend stand-in is running');
    return send(res, 404, 'Not found');
  }
  if (req.method !== 'POST') return send(res, 405, 'Use POST');

  try {
    const { params, file } = await readBody(req);
    if (p.startsWith('/_admin/')) {
      const fn = ADMIN[p.slice(8)];
      if (!fn) return send(res, 404, 'Unknown admin call');
      const [data, message] = fn(params);
      return send(res, 200, message, data);
    }
    const fn = H[p];
    if (!fn) return send(res, 404, `Unknown path ${p}`);
    const c = { p: params, file, token: tokenOf(req), member: null };
    if (!open.has(p)) {
      const userId = c.token && S.tokens.get(c.token);
      c.member = userId && S.members.get(userId);
      if (!c.member) return send(res, 401, 'Your session has expired. Please log in again.');
    } else if (p !== '/v1/member/facebook-signup-login') c.token = null;
    const [data, message] = fn(c);
    send(res, 200, message, data === undefined ? null : data);
  } catch (e) {
    if (e instanceof Fail) return send(res, e.code, e.message, e.data);
    console.error(e);
    send(res, 500, 'Server error');
  }
}

st.load();
const server = http.createServer((req, res) => {
  if (process.env.LOG) console.log(req.method, req.url);
  handle(req, res).catch((e) => { console.error(e); if (!res.headersSent) send(res, 500, 'Server error'); });
});
live.attach(server);
server.listen(PORT, HOST, () => console.log(`backend stand-in on http://${HOST}:${PORT} (public URL ${st.PUBLIC_URL})`));
