# Stand-in for the radio's stream server and the agency's site: the files in stubs/, and /stream, an ICY stream of the given title
import http.server, os, ssl, subprocess, sys, tempfile, threading, time


class Handler(http.server.SimpleHTTPRequestHandler):
    def do_GET(self):
        if self.path != '/stream':
            return super().do_GET()
        # Every 1024 bytes of audio, 15 x 16 bytes of metadata
        self.send_response(200)
        self.send_header('icy-metaint', '1024')
        self.end_headers()
        while True:
            self.wfile.write(bytes(1024) + b'\x0f' + ("StreamTitle='%s';" % sys.argv[1]).ljust(240).encode())
            time.sleep(0.1)


os.chdir('stubs')
pem = tempfile.NamedTemporaryFile()
subprocess.run(f'openssl pkcs12 -in keystore.p12 -nodes -passin pass:changeit -out {pem.name}'.split())
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(pem.name)
for port in 7051, 443:
    server = http.server.ThreadingHTTPServer(('', port), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever).start()
print(flush=True)
