# Stand-in for the radio's stream server and the agency's site: python3 stubs/radio_server.py 'Artist - Title' ...
# /stream is an endless ICY stream of silence moving through those titles; other paths are files under stubs/.
import http.server, itertools, ssl, subprocess, sys, tempfile, threading, time


class Handler(http.server.SimpleHTTPRequestHandler):
    def __init__(self, *args):
        super().__init__(*args, directory='stubs')

    def do_GET(self):
        if self.path != '/stream':
            return super().do_GET()
        # Every 1024 bytes of audio, a block of 15 x 16 bytes with the title
        self.send_response(200)
        self.send_header('icy-metaint', '1024')
        self.end_headers()
        titles = sys.argv[1:]
        for i in itertools.count():
            meta = "StreamTitle='%s';" % titles[i // 50 % len(titles)]
            self.wfile.write(bytes(1024) + b'\x0f' + meta.ljust(240).encode())
            time.sleep(0.1)


# The certificate and key of keystore.p12, as PEM for ssl
pem = tempfile.NamedTemporaryFile()
pem.write(subprocess.run(['openssl', 'pkcs12', '-in', 'stubs/keystore.p12', '-nodes', '-passin', 'pass:changeit'],
                         capture_output=True).stdout)
pem.flush()
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(pem.name)
for port in 7051, 443:
    server = http.server.ThreadingHTTPServer(('', port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever).start()
