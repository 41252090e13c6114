// Stand-in for the app's back end (sign-in and the alarm-panel, camera and device command server), which is
// not rebuilt: a MockWebServer that answers the calls of DESIGN.md's table from an in-memory state.
package br.com.quanono.fullarm.stubs

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random

/**
 * Answers every request under a lock on the instance, from mutable in-memory maps that tests can
 * read or change directly. Login routes and POST device need no token. Every other route needs a
 * Bearer access token issued by tokens(); expiraTokens and revogaRefreshTokens clear those maps,
 * so later calls get 401. The route is matched after dropping the first path segment and turning
 * numeric segments into #, so GET /v1/paineis/3/sirene matches "GET paineis/#/sirene". A panel
 * route answers 404 for an unknown id, then 403 for an id in bloqueados, before looking at the
 * route. Panels change only when a command succeeds in avanca. Every response body is JSON, except
 * the PNG from the dguard image route.
 */
typealias Mapa = MutableMap<String, Any?>

class Usuario(val id: Int, val login: String, val senha: String, val numeros: MutableSet<String>)

class ServidorSubstituto {
    private val json = ObjectMapper().registerKotlinModule()
    private val server = MockWebServer()
    private val formatoData = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC)
    private var seq = 100
    private val codigos = mutableMapOf<String, String>()   // ddi+numero -> last code
    private val pedidos = mutableMapOf<Int, String>()      // code request id -> ddi+numero
    private val acessos = mutableMapOf<String, Int>()      // access token -> user id
    private val refreshes = mutableMapOf<String, Int>()

    val usuarios = mutableListOf(Usuario(1, "demo", "demo123", mutableSetOf("5511999990000")))
    val paineis = mutableListOf(
        novoPainel(1, "Casa", 0, true, false, true, setor(1, "Porta da sala", aberto = true), setor(2, "Câmera do quintal", camera = true)),
        novoPainel(2, "Loja", 4, true, true, true, setor(1, "Vitrine")),
        novoPainel(3, "Sitio", 5, false, false, true, setor(1, "Porteira")),
        novoPainel(4, "Garagem", 0, true, false, false, setor(1, "Portão")),
        novoPainel(5, "Escritorio", 0, true, false, true, setor(1, "Recepção")))
    val bloqueados = mutableSetOf(5)
    val sirenes = mutableMapOf(2 to true)
    val comandos = mutableMapOf<Int, Mapa>()
    val cameras = mutableListOf(camera(10, "Garagem", 110), camera(11, "Entrada", 111))
    val dispositivos = mutableListOf(
        dispositivo(1, "Luz da sala", 1, "#FFC107", "lampada"),
        dispositivo(2, "Portão", 2, "#4CAF50", "portao", cameras[0]),
        dispositivo(3, "Irrigação", 5, "#2196F3", "agua", cameras[1]))
    val camerasDguard = mutableSetOf(1, 2)
    val registrosPush = mutableListOf<Map<String, String>>()
    var disparoAcidentalAtivo = true
    var imagens = 0

    fun start(port: Int = 8080) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@ServidorSubstituto) { responde(request) }
        }
        server.start(InetAddress.getByName("localhost"), port)
    }

    fun shutdown() = server.shutdown()
    fun ultimoCodigo(numero: String, ddi: String = "55") = codigos[ddi + numero]
    fun expiraTokens() = acessos.clear()
    fun revogaRefreshTokens() = refreshes.clear()
    fun painel(id: Int?) = paineis.find { it["id"] == id }

    private fun responde(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val s = url.pathSegments.drop(1)
        val id = s.getOrNull(1)?.toIntOrNull()
        val corpo = r.body.readUtf8()
        val f = corpo.split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val rota = r.method + " " + s.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        if (s.firstOrNull() == "login") return login(rota, f)
        if (rota == "POST device") return resp(204).also { registrosPush += f }
        if (r.getHeader("Authorization")?.removePrefix("Bearer ") !in acessos) return resp(401, erros("token", "Token inválido"))
        if (s.firstOrNull() == "paineis" && id != null) {
            val p = painel(id) ?: return resp(404, erros("painel", "Painel não encontrado"))
            if (id in bloqueados) return resp(403, erros("bloqueado", "Sistema bloqueado"))
            when (rota) {
                "GET paineis/#" -> return resp(200, p)
                "GET paineis/#/sirene" -> return resp(200, mapOf("ativa" to (sirenes[id] == true)))
                "POST paineis/#/comandos" -> {
                    val b = json.readValue<Map<String, Any?>>(corpo)
                    val c = mutableMapOf("id" to seq++, "id_painel" to id, "tipo" to b["tipo"], "status" to 1, "mensagem" to "", "setores" to b["setores"])
                    comandos[c["id"] as Int] = c
                    return resp(200, c)
                }
            }
        }
        return when (rota) {
            "GET paineis" -> resp(200, paineis)
            "GET comandos/#" -> comandos[id]?.let { resp(200, avanca(it)) } ?: resp(404, erros("comando", "Comando não encontrado"))
            "GET modulos" -> resp(200, mapOf("disparo_acidental" to mapOf("ativo" to disparoAcidentalAtivo)))
            "GET dispositivos" -> resp(200, dispositivos)
            "POST dispositivos/comandos" -> {
                val b = json.readValue<Map<String, Any?>>(corpo)
                dispositivos.find { it["id"] == (b["id_dispositivo"] ?: b["id"]) }?.let { it["ativo"] = it["ativo"] != true }
                resp(200, mapOf("id" to seq++))
            }
            "GET cameras/#/intervalo" -> if (cameras.none { it["id_gravacao"] == id }) resp(404) else {
                val (ini, fim) = intervalo()
                resp(200, mapOf("inicio" to formatoData.format(ini), "fim" to formatoData.format(fim)))
            }
            "GET cameras/#/gravacoes" -> if (cameras.none { it["id"] == id }) resp(404) else {
                val dia = runCatching { LocalDate.parse(url.queryParameter("data")) }.getOrNull()
                    ?: return resp(400, erros("data", "Data inválida"))
                val (ini, fim) = intervalo().toList().map { it.atZone(ZoneOffset.UTC).toLocalDate() }
                resp(200, if (dia < ini || dia > fim) listOf() else listOf(8, 14).map { h ->
                    val t = dia.atTime(h, 0).toInstant(ZoneOffset.UTC)
                    mapOf("id" to id!! * 100000 + dia.dayOfYear * 100 + h, "inicio" to formatoData.format(t),
                        "fim" to formatoData.format(t.plusSeconds(1800)), "url" to server.url("/video/$id/$dia-$h.mp4").toString())
                })
            }
            "GET dguard/#/imagem" -> if (id !in camerasDguard) resp(404) else
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png(imagens++)))
            else -> resp(404)
        }
    }

    private fun login(rota: String, f: Map<String, String>): MockResponse {
        val numero = f["ddi"].orEmpty() + f["numero"].orEmpty()
        return when (rota) {
            "POST login/codigo" -> when {
                !f["numero"].orEmpty().matches(Regex("\\d{8,13}")) -> resp(422, erros("mobile", "Número inválido"))
                usuarios.none { numero in it.numeros } -> resp(404, erros("numero_nao_cadastrado", "Número não cadastrado"))
                else -> novoCodigo(seq++, numero)
            }
            "POST login/reenviar" -> f["id"]?.toIntOrNull()?.let { id -> pedidos[id]?.let { novoCodigo(id, it) } }
                ?: resp(404, erros("id", "Pedido não encontrado"))
            "POST login/confirmar" -> if (f["codigo"] != null && codigos[numero] == f["codigo"])
                tokens(usuarios.first { numero in it.numeros }.id) else resp(422, erros("erro", "Código inválido"))
            "POST login/numero" -> usuarios.find { it.login == f["login"] && it.senha == f["password"] }
                ?.let { it.numeros += numero; resp(204) } ?: resp(422, erros("login", "Login ou senha inválidos"))
            "POST login/refresh" -> refreshes.remove(f["refresh_token"])?.let { tokens(it) } ?: resp(401, erros("token", "Token inválido"))
            else -> resp(404)
        }
    }

    private fun novoCodigo(id: Int, numero: String): MockResponse {
        pedidos[id] = numero
        codigos[numero] = "%06d".format(Random.nextInt(1_000_000)).also { println("Código para $numero: $it") }
        return resp(200, mapOf("id" to id))
    }

    private fun tokens(usuario: Int): MockResponse {
        val a = UUID.randomUUID().toString().also { acessos[it] = usuario }
        val r = UUID.randomUUID().toString().also { refreshes[it] = usuario }
        return resp(200, mapOf("access_token" to a, "refresh_token" to r, "id_usuario" to usuario))
    }

    /** Each status call moves a command one step: 1 waiting -> 2 running -> 3 done (effect applied) or 4 failed. */
    @Suppress("UNCHECKED_CAST")
    private fun avanca(c: Mapa): Mapa {
        when (c["status"]) {
            1 -> c["status"] = 2
            2 -> {
                val p = painel(c["id_painel"] as Int)!!
                val tipo = c["tipo"]
                val setores = p["setores"] as List<Mapa>
                val inibir = (c["setores"] as? List<*>).orEmpty()
                val abertos = setores.filter { it["aberto"] == true && it["inibido"] != true && it["numero"] !in inibir }.map { it["numero"] }
                c["status"] = 4
                when {
                    p["conectado"] != true -> c["mensagem"] = "Painel desconectado"
                    tipo in listOf(1, 3, 4, 37) && abertos.isNotEmpty() -> {
                        c["mensagem"] = "Há setores abertos"
                        c["setoresInibidos"] = abertos
                    }
                    else -> {
                        c["status"] = 3
                        when (tipo) {
                            1, 3, 4, 37 -> {
                                setores.filter { it["numero"] in inibir }.forEach { it["inibido"] = true }
                                p["armado"] = true
                                p["tipo_arme"] = if (tipo == 4 || tipo == 37) 2 else 1
                            }
                            2, 40, 43 -> {
                                setores.forEach { it["inibido"] = false }
                                p["armado"] = false
                                p["tipo_arme"] = 0
                            }
                            56, 57 -> sirenes[p["id"] as Int] = tipo == 56
                        }
                    }
                }
            }
        }
        return c
    }

    private fun intervalo() = Instant.now().let { it.minus(3, ChronoUnit.DAYS) to it }

    private fun resp(code: Int, corpo: Any? = null) = MockResponse().setResponseCode(code).apply {
        if (corpo != null) setHeader("Content-Type", "application/json").setBody(json.writeValueAsString(corpo))
    }

    private fun erros(campo: String, msg: String) = mapOf("erros" to mapOf(campo to msg))

    /** An 8x8 PNG of one colour, picked by n. */
    private fun png(n: Int): ByteArray {
        val cor = intArrayOf(0xE53935, 0x43A047, 0x1E88E5, 0xFDD835)[n % 4]
        val linha = byteArrayOf(0) + ByteArray(24) { (cor shr (16 - 8 * (it % 3))).toByte() }
        val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { d -> repeat(8) { d.write(linha) } } }
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            for ((tipo, dados) in listOf(
                "IHDR" to ByteBuffer.allocate(13).putInt(8).putInt(8).put(8).put(2).array(),
                "IDAT" to idat.toByteArray(), "IEND" to ByteArray(0))) {
                val td = tipo.toByteArray() + dados
                writeInt(dados.size)
                write(td)
                writeInt(CRC32().apply { update(td) }.value.toInt())
            }
        }
        return out.toByteArray()
    }

    private fun novoPainel(id: Int, nome: String, tipoArme: Int, conectado: Boolean, armado: Boolean, comandos: Boolean, vararg setores: Mapa): Mapa =
        mutableMapOf("id" to id, "descricao" to nome, "tipo_arme" to tipoArme, "conectado" to conectado, "armado" to armado,
            "via_conexao" to if (id % 2 == 0) "G" else "E", "setores" to setores.toList(), "comandos_disponiveis" to listOf("arme", "desarme",
                "arme_stay", "arme_inibindo_setores", "acionamento_sirene", "acionamento_pgm").associateWith { comandos })

    private fun setor(numero: Int, nome: String, aberto: Boolean = false, camera: Boolean = false): Mapa =
        mutableMapOf("tipo_setor" to if (camera) 2 else 1, "id" to numero, "numero" to numero, "descricao" to nome,
            "inibido" to false, "online" to true, if (camera) "status_analitico" to 0 else "aberto" to aberto)

    private fun camera(id: Int, nome: String, idGravacao: Int): Mapa = mutableMapOf("id" to id, "descricao" to nome, "id_gravacao" to idGravacao)

    private fun dispositivo(id: Int, nome: String, tipo: Int, cor: String, icone: String, vararg cams: Mapa): Mapa =
        mutableMapOf("id" to id, "descricao" to nome, "tipo_periferico" to tipo, "ativo" to false, "cor" to cor,
            "icone" to icone, "possui_camera" to cams.isNotEmpty(), "cameras" to cams.toList())
}

