#!/usr/bin/env python3
# Stands in for the app's backend server (the HTTP API under /api/ that the app posts to), which
# cannot be had here. It serves the paths of shared/API.md, keeping its state in SQLite.
# Python 3 standard library only.
#
# Usage: python3 stubs/server.py PORT [DB_FILE]    (PORT 0 = a free port; DB_FILE default: in memory)
# Standard output, one line each, flushed:
#   listening on PORT
#   MAIL to=ADDRESS code=CODE           (verification code)
#   MAIL to=ADDRESS password=PASSWORD   (new password of forgot_password)
import hashlib
import json
import random
import re
import sqlite3
import string
import sys
import threading
import traceback
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATE_FMT = '%Y-%m-%d %H:%M:%S'
PAGE_SIZE = 20
QD = '/api/question_diary/'

SCHEMA = """
CREATE TABLE IF NOT EXISTS users(idx INTEGER PRIMARY KEY AUTOINCREMENT, android_id TEXT UNIQUE NOT NULL,
  nickname TEXT, message TEXT);
CREATE TABLE IF NOT EXISTS accounts(idx INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT UNIQUE NOT NULL,
  password TEXT NOT NULL, android_id TEXT NOT NULL, pending_email TEXT, code TEXT, verified_email TEXT);
CREATE TABLE IF NOT EXISTS questions(idx INTEGER PRIMARY KEY AUTOINCREMENT, order_num INTEGER, content TEXT,
  language TEXT, forum_only INTEGER, insert_user_idx INTEGER, is_default INTEGER DEFAULT 0, registration TEXT);
CREATE TABLE IF NOT EXISTS question_votes(question_idx INTEGER, user_idx INTEGER, kind TEXT,
  PRIMARY KEY(question_idx, user_idx, kind));
CREATE TABLE IF NOT EXISTS diaries(idx INTEGER PRIMARY KEY AUTOINCREMENT, user_idx INTEGER, order_num INTEGER,
  question_idx INTEGER, shown INTEGER DEFAULT 0, written INTEGER DEFAULT 0, registration TEXT, content TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS replies(idx INTEGER PRIMARY KEY AUTOINCREMENT, question_idx INTEGER, user_idx INTEGER,
  content TEXT, registration_date TEXT);
CREATE TABLE IF NOT EXISTS reply_votes(reply_idx INTEGER, user_idx INTEGER, PRIMARY KEY(reply_idx, user_idx));
CREATE TABLE IF NOT EXISTS reply_reports(reply_idx INTEGER, user_idx INTEGER, PRIMARY KEY(reply_idx, user_idx));
"""

# The default diary questions: order_num 0..N-1, forum_only 0, in English and Korean.
SEED = [
    ('What made you smile today?', '오늘 당신을 웃게 한 것은 무엇인가요?'),
    ('What are you most grateful for right now?', '지금 가장 감사한 것은 무엇인가요?'),
    ('What would you like to learn this year?', '올해 배우고 싶은 것은 무엇인가요?'),
    ('Who did you last think of with warmth?', '최근에 따뜻하게 떠올린 사람은 누구인가요?'),
    ('What is a small habit you want to keep?', '지키고 싶은 작은 습관은 무엇인가요?'),
    ('Where would you go if you could travel tomorrow?', '내일 여행을 갈 수 있다면 어디로 가고 싶나요?'),
    ('What was the hardest part of your day?', '오늘 하루 중 가장 힘들었던 순간은 언제였나요?'),
    ('What song describes your mood today?', '오늘의 기분을 표현하는 노래는 무엇인가요?'),
    ('What did you do today just for yourself?', '오늘 오직 나를 위해 한 일은 무엇인가요?'),
    ('What do you hope tomorrow brings?', '내일은 어떤 일이 있기를 바라나요?'),
]

LOCK = threading.Lock()
DB = None


def lang_key(code):
    """Language of a code such as en_US or ko_KR; the Chinese scripts (zh_Hant, zh_CN) stay apart."""
    code = code or ''
    return code if code.startswith('zh') else code.split('_')[0]


def init_db(path):
    global DB
    DB = sqlite3.connect(path, check_same_thread=False)
    DB.row_factory = sqlite3.Row
    DB.create_function('lang_key', 1, lang_key)
    DB.executescript(SCHEMA)
    if not q1('SELECT 1 FROM questions WHERE is_default=1'):
        for order, texts in enumerate(SEED):
            for lang, text in zip(('en', 'ko'), texts):
                x('INSERT INTO questions(order_num, content, language, forum_only, insert_user_idx, is_default, '
                  'registration) VALUES(?,?,?,0,0,1,?)', order, text, lang, now())
    DB.commit()


def q(sql, *args):
    return [dict(r) for r in DB.execute(sql, args).fetchall()]


def q1(sql, *args):
    rows = q(sql, *args)
    return rows[0] if rows else None


def x(sql, *args):
    return DB.execute(sql, args)


def now():
    return datetime.now().strftime(DATE_FMT)


def parse_date(text):
    try:
        return datetime.strptime(text or '', DATE_FMT).strftime(DATE_FMT)
    except ValueError:
        return None


def to_int(value, default=0):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def hash_pw(password):
    return hashlib.sha256((password or '').encode('utf-8')).hexdigest()


def mail(address, **what):
    print('MAIL to=%s %s' % (address, ' '.join('%s=%s' % kv for kv in what.items())), flush=True)


def ok(data=None, **extra):
    """JSON status 200; `data` only when given (None as data is never sent)."""
    body = {'status': 200}
    if data is not None:
        body['data'] = data
    body.update(extra)
    return body


def status(n):
    return {'status': n}


def paged(sql, args, page):
    """One page of sql's rows: (totalPage, rows). Pages count from 0."""
    total = q1('SELECT COUNT(*) AS n FROM (%s)' % sql, *args)['n']
    rows = q(sql + ' LIMIT ? OFFSET ?', *args, PAGE_SIZE, max(page, 0) * PAGE_SIZE)
    return (total + PAGE_SIZE - 1) // PAGE_SIZE, rows


# ---- users and accounts ----

def user_of(android_id):
    x('INSERT OR IGNORE INTO users(android_id) VALUES(?)', android_id)
    return q1('SELECT * FROM users WHERE android_id=?', android_id)


def account_of(android_id):
    return q1('SELECT * FROM accounts WHERE android_id=? ORDER BY idx DESC LIMIT 1', android_id)


def verified(u):
    acct = account_of(u['android_id'])
    return bool(acct and acct['verified_email'])


def account_data(acct):
    return {'user_email': acct['email'], 'android_id': acct['android_id']}


# ---- records ----

DIARY_SQL = ("SELECT d.idx, d.order_num, d.question_idx, COALESCE(q.content, '') AS question, d.shown, d.written, "
             "d.registration%s FROM diaries d LEFT JOIN questions q ON q.idx=d.question_idx")

QUESTION_SQL = """SELECT q.idx, q.order_num, q.content, u.nickname, q.insert_user_idx,
  (SELECT COUNT(*) FROM question_votes v WHERE v.question_idx=q.idx AND v.kind='good') AS good,
  (SELECT COUNT(*) FROM question_votes v WHERE v.question_idx=q.idx AND v.kind='bad') AS bad,
  (SELECT COUNT(*) FROM replies r WHERE r.question_idx=q.idx) AS comment_count,
  (SELECT COUNT(*) FROM diaries d WHERE d.question_idx=q.idx) AS choice_count,
  CASE WHEN q.insert_user_idx=? THEN 1 ELSE 0 END AS my
  FROM questions q LEFT JOIN users u ON u.idx=q.insert_user_idx"""

REPLY_SQL = """SELECT r.idx, r.user_idx, u.nickname, r.content, r.registration_date,
  (SELECT COUNT(*) FROM reply_votes v WHERE v.reply_idx=r.idx) AS good,
  CASE WHEN r.user_idx=? THEN 1 ELSE 0 END AS my
  FROM replies r LEFT JOIN users u ON u.idx=r.user_idx"""


def diary(u, diary_idx, detail=True):
    return q1(DIARY_SQL % (', d.content' if detail else '') + ' WHERE d.idx=? AND d.user_idx=?',
              to_int(diary_idx, -1), u['idx'])


def question(u, question_idx):
    return q1(QUESTION_SQL + ' WHERE q.idx=?', u['idx'], to_int(question_idx, -1))


def default_question(order_num, language):
    """The seed question for the order_num-th diary, in language, else in English."""
    n = q1("SELECT COUNT(*) AS n FROM questions WHERE is_default=1 AND language='en'")['n'] or 1
    key = lang_key(language)
    row = q1("SELECT idx FROM questions WHERE is_default=1 AND order_num=? AND lang_key(language) IN (?, 'en') "
             "ORDER BY lang_key(language)=? DESC LIMIT 1", order_num % n, key, key)
    return row['idx'] if row else 0


def add_diary(u, f, registration):
    order = q1('SELECT COALESCE(MAX(order_num) + 1, 0) AS n FROM diaries WHERE user_idx=?', u['idx'])['n']
    x("INSERT INTO diaries(user_idx, order_num, question_idx, shown, written, registration, content) "
      "VALUES(?,?,?,0,0,?,'')", u['idx'], order, default_question(order, f.get('language', '')), registration)


def toggle(table, keys, args):
    """Adds the row when absent, else removes it. True when it now stands."""
    where = ' AND '.join('%s=?' % k for k in keys)
    if q1('SELECT 1 FROM %s WHERE %s' % (table, where), *args):
        x('DELETE FROM %s WHERE %s' % (table, where), *args)
        return False
    x('INSERT INTO %s(%s) VALUES(%s)' % (table, ', '.join(keys), ', '.join('?' * len(keys))), *args)
    return True


# ---- routes ----

ROUTES = {}
NO_USER = set()


def route(name, prefix=QD, needs_user=True):
    """Serves name.php under prefix and, when prefix differs, under /api/question_diary/ as HTTPConfig names it."""
    def register(fn):
        for p in {prefix, QD}:
            ROUTES[p + name + '.php'] = fn
            if not needs_user:
                NO_USER.add(p + name + '.php')
        return fn
    return register


@route('login')
def login(f, u):
    return ok()


@route('translation_support_question')
def translation_support_question(f, u):
    return ok()


# -- diaries --

@route('check_order_registration')
def check_order_registration(f, u):
    registration = parse_date(f.get('registration')) or now()
    last = q1('SELECT registration FROM diaries WHERE user_idx=? ORDER BY idx DESC LIMIT 1', u['idx'])
    if last is None or (last['registration'] or '')[:10] < registration[:10]:
        add_diary(u, f, registration)
    return ok()


@route('next_diary')
def next_diary(f, u):
    add_diary(u, f, parse_date(f.get('registration')) or now())
    return ok()


@route('select_diary')
def select_diary(f, u):
    total, rows = paged(DIARY_SQL % '' + ' WHERE d.user_idx=? ORDER BY d.order_num DESC, d.idx DESC',
                        [u['idx']], to_int(f.get('page')))
    return ok({'totalPage': total, 'list': rows})


@route('show_diary')
def show_diary(f, u):
    x('UPDATE diaries SET shown=1 WHERE idx=? AND user_idx=?', to_int(f.get('diary_idx'), -1), u['idx'])
    d = diary(u, f.get('diary_idx'))
    return ok(d) if d else status(404)


@route('update_diary')
def update_diary(f, u):
    d = diary(u, f.get('diary_idx'))
    if not d:
        return status(404)
    content = f.get('content', '')  # Base64 text, stored and given back as sent
    x('UPDATE diaries SET content=?, written=?, registration=? WHERE idx=?', content, 1 if content else 0,
      parse_date(f.get('registration')) or d['registration'], d['idx'])
    return ok(diary(u, d['idx']))


@route('update_diary_question')
def update_diary_question(f, u):
    x('UPDATE diaries SET question_idx=? WHERE idx=? AND user_idx=?', to_int(f.get('question_idx'), -1),
      to_int(f.get('diary_idx'), -1), u['idx'])
    d = diary(u, f.get('diary_idx'), False)
    return ok(d) if d else status(404)


@route('delete_diary')
def delete_diary(f, u):
    x('DELETE FROM diaries WHERE idx=? AND user_idx=?', to_int(f.get('diary_idx'), -1), u['idx'])
    return ok()


@route('initialization')
def initialization(f, u):
    x('DELETE FROM diaries WHERE user_idx=?', u['idx'])
    return ok()


@route('history_diary')
def history_diary(f, u):
    question_idx = to_int(f.get('question_idx'), -1)
    rows = q('SELECT idx, order_num FROM diaries WHERE user_idx=? AND question_idx=? ORDER BY order_num DESC, idx DESC',
             u['idx'], question_idx)
    qd = question(u, question_idx)
    return ok(rows, question=qd) if qd else ok(rows)


# -- questions --

def question_list(f, u, order):
    where, args = [], [u['idx']]
    forum_only = to_int(f.get('forum_only'), -1)
    if forum_only in (0, 1):
        where.append('q.forum_only=?')
        args.append(forum_only)
    if f.get('language'):
        where.append('lang_key(q.language)=?')
        args.append(lang_key(f['language']))
    if to_int(f.get('my_question')) == 1:
        where.append('q.insert_user_idx=?')
        args.append(u['idx'])
    if 'target_user_idx' in f:
        where.append('q.insert_user_idx=?')
        args.append(to_int(f['target_user_idx'], -1))
    if 'order_num' in f:
        where.append('q.order_num=?')
        args.append(to_int(f['order_num'], -1))
    sql = QUESTION_SQL + (' WHERE ' + ' AND '.join(where) if where else '') + ' ORDER BY ' + order
    total, rows = paged(sql, args, to_int(f.get('page')))
    return ok({'totalPage': total, 'list': rows})


@route('select_lately_question')
def select_lately_question(f, u):
    f.pop('order_num', None)
    good = to_int(f.get('good')) == 2
    return question_list(f, u, 'good DESC, q.idx DESC' if good else 'q.idx DESC')


@route('select_best_question')
def select_best_question(f, u):
    f.pop('order_num', None)
    return question_list(f, u, 'choice_count DESC, good DESC, q.idx DESC')


@route('select_question')
def select_question(f, u):
    return question_list(f, u, 'q.idx DESC')


@route('write_question')
def write_question(f, u):
    if not verified(u):
        return 403, ''
    question_idx, content = to_int(f.get('question_idx'), -1), f.get('content', '')
    if question_idx == -1:
        cur = x('INSERT INTO questions(order_num, content, language, forum_only, insert_user_idx, registration) '
                'VALUES(?,?,?,?,?,?)', to_int(f.get('order_num')), content, f.get('language', ''),
                1 if to_int(f.get('forum_only')) == 1 else 0, u['idx'], now())
        return ok(cur.lastrowid)
    cur = x('UPDATE questions SET content=? WHERE idx=? AND insert_user_idx=?', content, question_idx, u['idx'])
    return ok(question_idx) if cur.rowcount else status(404)


@route('delete_question')
def delete_question(f, u):
    question_idx = to_int(f.get('question_idx'), -1)
    if x('DELETE FROM questions WHERE idx=? AND insert_user_idx=?', question_idx, u['idx']).rowcount:
        x('DELETE FROM question_votes WHERE question_idx=?', question_idx)
        for r in q('SELECT idx FROM replies WHERE question_idx=?', question_idx):
            remove_reply(r['idx'])
    return ok()


def vote_question(f, u, kind):
    if not verified(u):
        return 403, ''
    question_idx = to_int(f.get('question_idx'), -1)
    if not q1('SELECT 1 FROM questions WHERE idx=?', question_idx):
        return status(404)
    toggle('question_votes', ('question_idx', 'user_idx', 'kind'), (question_idx, u['idx'], kind))
    return ok(q1('SELECT COUNT(*) AS n FROM question_votes WHERE question_idx=? AND kind=?', question_idx, kind)['n'])


@route('question_good')
def question_good(f, u):
    return vote_question(f, u, 'good')


@route('question_bad')
def question_bad(f, u):
    return vote_question(f, u, 'bad')


@route('select_detail_question')
def select_detail_question(f, u):
    qd = question(u, f.get('question_idx'))
    if not qd:
        return status(404)
    data = {'question': qd}
    best = q1(REPLY_SQL + ' WHERE r.question_idx=? ORDER BY good DESC, r.idx DESC LIMIT 1', u['idx'], qd['idx'])
    if best:
        data['best_reply'] = best
    return ok(data)


# -- replies --

@route('select_reply')
def select_reply(f, u):
    total, rows = paged(REPLY_SQL + ' WHERE r.question_idx=? ORDER BY r.idx DESC',
                        [u['idx'], to_int(f.get('question_idx'), -1)], to_int(f.get('page')))
    return ok(rows, totalPage=total)


@route('write_reply')
def write_reply(f, u):
    if not verified(u):
        return status(403)
    question_idx = to_int(f.get('question_idx'), -1)
    if not q1('SELECT 1 FROM questions WHERE idx=?', question_idx):
        return status(404)
    x('INSERT INTO replies(question_idx, user_idx, content, registration_date) VALUES(?,?,?,?)',
      question_idx, u['idx'], f.get('content', ''), now())
    return ok()


def remove_reply(reply_idx):
    for table, key in (('replies', 'idx'), ('reply_votes', 'reply_idx'), ('reply_reports', 'reply_idx')):
        x('DELETE FROM %s WHERE %s=?' % (table, key), reply_idx)


@route('delete_reply')
def delete_reply(f, u):
    reply_idx = to_int(f.get('reply_idx'), -1)
    if q1('SELECT 1 FROM replies WHERE idx=? AND user_idx=?', reply_idx, u['idx']):
        remove_reply(reply_idx)
    return ok()


@route('reply_good')
def reply_good(f, u):
    if not verified(u):
        return 403, ''
    reply_idx = to_int(f.get('target_idx'), -1)
    if not q1('SELECT 1 FROM replies WHERE idx=?', reply_idx):
        return 404, ''
    toggle('reply_votes', ('reply_idx', 'user_idx'), (reply_idx, u['idx']))
    return 200, str(q1('SELECT COUNT(*) AS n FROM reply_votes WHERE reply_idx=?', reply_idx)['n'])


@route('reply_bad')
def reply_bad(f, u):
    if not verified(u):
        return 403, ''
    reply_idx = to_int(f.get('reply_idx'), -1)
    if not q1('SELECT 1 FROM replies WHERE idx=?', reply_idx):
        return 404, ''
    return 200, '1' if toggle('reply_reports', ('reply_idx', 'user_idx'), (reply_idx, u['idx'])) else '0'


# -- user page --

@route('find_user_message')
def find_user_message(f, u):
    user_idx = to_int(f.get('user_idx'), -1)
    row = q1('SELECT idx, nickname, message FROM users WHERE idx=?', u['idx'] if user_idx == -1 else user_idx)
    if not row:
        return status(404)
    row['my'] = 1 if row['idx'] == u['idx'] else 0
    return ok(row)


@route('change_nickname')
def change_nickname(f, u):
    nickname = f.get('nickname', '')
    if q1('SELECT 1 FROM users WHERE nickname=? AND idx<>?', nickname, u['idx']):
        return status(409)
    x('UPDATE users SET nickname=? WHERE idx=?', nickname, u['idx'])
    return ok(json.dumps(nickname))  # the client reads data through Gson: JSON text of the string


@route('write_message')
def write_message(f, u):
    message = f.get('message', '')
    x('UPDATE users SET message=? WHERE idx=?', message, u['idx'])
    return ok(message)


# -- accounts --

@route('join')
def join(f, u):
    email, password = f.get('user_email', ''), f.get('user_password', '')
    if not email or not password or q1('SELECT 1 FROM accounts WHERE email=?', email):
        return status(400)
    x('INSERT INTO accounts(email, password, android_id) VALUES(?,?,?)', email, hash_pw(password), u['android_id'])
    return ok(account_data(q1('SELECT * FROM accounts WHERE email=?', email)))


@route('check_login')
def check_login(f, u):
    acct = q1('SELECT * FROM accounts WHERE email=? AND password=?', f.get('user_email', ''),
              hash_pw(f.get('user_password')))
    return ok(account_data(acct)) if acct else status(400)


@route('change_password')
def change_password(f, u):
    acct = q1('SELECT * FROM accounts WHERE email=? AND password=?', f.get('user_email', ''),
              hash_pw(f.get('prev_user_password')))
    if not acct or not f.get('user_password'):
        return status(400)
    x('UPDATE accounts SET password=? WHERE idx=?', hash_pw(f['user_password']), acct['idx'])
    return ok(account_data(acct))


@route('forgot_password', '/api/')
def forgot_password(f, u):
    acct = q1('SELECT * FROM accounts WHERE email=?', f.get('user_email', ''))
    if not acct:
        return status(204)
    password = ''.join(random.choice(string.ascii_letters + string.digits) for _ in range(10))
    x('UPDATE accounts SET password=? WHERE idx=?', hash_pw(password), acct['idx'])
    mail(acct['email'], password=password)
    return ok()


@route('fetch_verify_email_status', '/api/app/')
def fetch_verify_email_status(f, u):
    acct = account_of(u['android_id'])
    if not acct:
        return {'verify': -1, 'email': ''}
    if acct['code']:
        return {'verify': 2, 'email': acct['pending_email']}
    if acct['verified_email']:
        return {'verify': 1, 'email': acct['verified_email']}
    return {'verify': 0, 'email': ''}


def verified_elsewhere(email, acct):
    return q1('SELECT 1 FROM accounts WHERE verified_email=? AND idx<>?', email, acct['idx'])


@route('send_verification_email', '/api/app/')
def send_verification_email(f, u):
    acct, email = account_of(u['android_id']), f.get('veri_email', '')
    if not acct or not email:
        return status(400)
    if verified_elsewhere(email, acct):
        return 409, ''
    code = '%06d' % random.randrange(1000000)
    x('UPDATE accounts SET pending_email=?, code=? WHERE idx=?', email, code, acct['idx'])
    mail(email, code=code)
    return ok()


@route('verify_email_code', '/api/app/')
def verify_email_code(f, u):
    acct = account_of(u['android_id'])
    if not acct or not acct['code']:
        return 404, ''
    if verified_elsewhere(acct['pending_email'], acct):
        return 409, ''
    if f.get('veri_code', '').strip() != acct['code']:
        return 422, ''
    x('UPDATE accounts SET verified_email=pending_email, pending_email=NULL, code=NULL WHERE idx=?', acct['idx'])
    return {'email': acct['pending_email']}


@route('check_android_id', '/api/app/', needs_user=False)
def check_android_id(f, u):
    android_id = f.get('android_id', '')
    if not android_id or not q1('SELECT 1 FROM users WHERE android_id=?', android_id):
        return status(400)
    acct = account_of(android_id)
    return ok({'email': acct['email'] if acct else '', 'android_id': android_id})


# -- payment: the store cannot be asked here, so nobody has paid --

@route('check_payment')
def check_payment(f, u):
    # Nobody has paid here: data is null.
    return {'status': 200, 'data': None}


@route('payment')
def payment(f, u):
    return status(400)


# ---- HTTP ----

def parse_multipart(body, content_type):
    m = re.search(r'boundary="?([^";]+)"?', content_type)
    fields = {}
    for part in body.split(b'--' + m.group(1).encode())[1:] if m else []:
        head, sep, value = part.partition(b'\r\n\r\n')
        name = re.search(rb'name="([^"]*)"', head)
        if sep and name:
            fields[name.group(1).decode('utf-8', 'replace')] = value[:-2 if value.endswith(b'\r\n') else None] \
                .decode('utf-8', 'replace')
    return fields


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length else b''
        fields = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        content_type = self.headers.get('Content-Type', '')
        if content_type.startswith('multipart/form-data'):
            fields.update(parse_multipart(body, content_type))
        else:
            fields.update({k: v[-1] for k, v in
                           parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()})
        handler = ROUTES.get(url.path)
        if handler is None:
            return self.answer(404, '')
        with LOCK:
            try:
                user = None if url.path in NO_USER else user_of(fields.get('android_id', ''))
                result = handler(fields, user)
                DB.commit()
            except Exception:
                DB.rollback()
                self.log_error('%s', traceback.format_exc())
                result = 500, ''
        code, answer = result if isinstance(result, tuple) else (200, result)
        self.answer(code, answer)

    def answer(self, code, answer):
        is_json = not isinstance(answer, str)
        data = (json.dumps(answer) if is_json else answer).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', 'application/json' if is_json else 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):  # no access log; errors go to stderr via log_error
        pass

    def log_error(self, fmt, *args):
        sys.stderr.write((fmt % args) + '\n')


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    init_db(sys.argv[2] if len(sys.argv) > 2 else ':memory:')
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print('listening on %d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
