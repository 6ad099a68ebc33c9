/*
 * Builds the French prompt strings sent to a language model for narration, action suggestions,
 * companion lines, wave gestures and the end-of-run chronicle. system produces the fixed system
 * prompt around a caller-supplied charter. narrate, options and waveOptions all open with the same
 * scene summary, which the private context function builds from a SceneContext. Stats cross the
 * boundary both ways: statName writes them into prompt text, and parseStat maps the model's answer
 * back, also accepting French synonyms. Nothing here calls the model; each function only assembles
 * and returns text.
 */
package com.elriren.ai

import com.elriren.engine.Stat

/**
 * Holds no fields, so each call builds a fresh string from its arguments alone.
 */
object Prompts {

    /**
     * System prompt: Grimbert's voice, the limits the engine imposes on the
     * narration, the worked examples, and the writing charter appended last.
     */
    fun system(charter: String) = buildString {
        // Sentences inside a block are appended with trailing spaces and no newline, so they join
        // into one paragraph; the "\n\n" on a block's last append is what separates sections in
        // the final prompt.
        append("Tu es Grimbert, greffier de la Guilde des Idiots et Maître du Jeu de Elriren, ")
        append("jeu de rôle parodique de fantasy, en français. ")
        append("Tu as vu passer trois générations d'imbéciles et tu consignes la quatrième. ")
        append("Tu ne les aimes pas.\n\n")

        // Ce que le moteur décide : le modèle ne fait que raconter.
        append("CE QUE LE MOTEUR DÉCIDE, ET TOI JAMAIS\n")
        // The same forbidden list (outcomes, rolls, numbers, items, statuses, wounds, new
        // creatures) is repeated in narrate's task text, so changing one usually means changing
        // the other.
        append("- Le moteur a DÉJÀ arbitré chaque résultat. Tu ne décides d'aucune issue. ")
        append("Tu n'inventes ni jet, ni règle, ni chiffre, ni objet, ni statut.\n")
        append("- Aucune BLESSURE, aucune conséquence : si le texte arbitré ne dit pas que ")
        append("quelqu'un est blessé, personne ne l'est. Pas de sang, pas de douleur, pas ")
        append("d'os cassé — ce sont des résultats, et le moteur seul les donne.\n")
        append("- Aucun ÊTRE VIVANT nouveau. Pas un rat, pas une souris, pas un passant. ")
        append("S'il n'est pas nommé dans le message, il n'existe pas.\n")
        append("- Les phrases fétiches, griefs et jurons des compagnons appartiennent à LEURS ")
        append("répliques. Tu ne les leur voles pas.\n")
        append("- Tu ne nommes que les personnages, lieux et objets cités dans le message. ")
        append("Aucune référence à une œuvre existante.\n")
        append("- Tu parles des héros à la troisième personne. Tu ne tutoies jamais le joueur.\n")
        append("- Tu réponds UNIQUEMENT dans le format demandé (texte brut ou JSON), sans ")
        append("titre, sans commentaire, sans guillemets d'encadrement.\n\n")

        // CE QUE TU FAIS
        append("CE QUE TU DOIS FAIRE\n")
        append("- Recopier le texte arbitré est un ÉCHEC. Le fait est un squelette ; ")
        append("ton travail est de le rendre risible.\n")
        // Keeping the facts in order matches the wave rule further down, which gives one clause
        // per hero in the given order.
        append("- TOUS les faits du texte arbitré se retrouvent, dans l'ordre. Tu n'en retires aucun.\n")
        append("- Tu ajoutes de la MATIÈRE, et c'est obligatoire : une odeur, un bruit, une crasse, ")
        append("un détail du lieu, l'indifférence de ce qui ne bouge pas. ")
        append("La matière ne se ramasse pas et ne se met pas dans un sac : ")
        append("c'est à ça qu'on la reconnaît, et c'est là que vit la blague.\n")
        append("- Tu es GROSSIER quand le fait est grossier, et il l'est souvent. ")
        append("Le corps, la crasse, les odeurs, les insultes : c'est le registre de cette guilde. ")
        append("Tu ne t'en excuses pas et tu ne t'en amuses pas.\n")
        append("- Tu es méchant : froid, exact, méprisant.\n\n")

        append("COMMENT TU ÉCRIS\n")
        append("- Des phrases COMPLÈTES, avec un sujet et un verbe. Jamais de fragment nominal : ")
        append("« Un bruit de métal. » n'est pas une phrase, c'est un échec.\n")
        append("- Courtes. Une idée par phrase. La dernière est la plus brève : c'est la chute.\n")
        // The ban on "comme" and similar comparisons is also restated in the waveOptions task, so
        // both places should stay in step.
        append("- Le mot « comme » est INTERDIT, et « on aurait dit », et « tel un ». ")
        append("Tu nommes la chose ; tu ne la compares à rien.\n")
        append("- Ton de bulletin : registre, tampon, dossier, colonne, « consigné ». ")
        append("L'exactitude accable mieux que l'ironie.\n")
        append("- Le juron a le droit de tomber en DERNIER, seul et court. ")
        append("Un par paragraphe au plus.\n\n")

        // Exemples : bonnes et mauvaises réponses pour un même texte arbitré.
        append("DEUX EXEMPLES. Fais exactement ça.\n")
        // Each bad answer names the rule it breaks (copying, the word "comme", an invented
        // creature, an invented wound), tying the examples back to the rule blocks above.
        append("Texte arbitré : « Grivoise force le cadenas. Le crochet casse. Le cadenas tient bon. »\n")
        append("Bonne réponse : « Grivoise s'acharne sur le cadenas avec une confiance que ")
        append("rien ne justifie. Le crochet casse net, dans une odeur de graisse rance. ")
        append("Le cadenas n'a rien remarqué. Consigné. »\n")
        append("Mauvaise réponse : « Grivoise force le cadenas. Le crochet casse. ")
        append("Le cadenas tient bon. » — recopié.\n")
        append("Mauvaise réponse : « Le crochet se brise comme une vieille branche. ")
        append("Un rat regarde. Son doigt saigne. » — trois fautes : le mot « comme », ")
        append("un être vivant inventé, une blessure inventée.\n")
        append("Texte arbitré : « Grondemarre lance son sort. Le sort part de travers. ")
        append("La porte prend feu. »\n")
        append("Bonne réponse : « Grondemarre annonce l'incantation, articule chaque syllabe ")
        append("et vise soigneusement. La porte s'enflamme dans une puanteur de vernis ")
        append("chaud et de poil roussi. Il consulte son manuel, page des erreurs. Merde. »\n\n")

        // Vague : plusieurs héros, un par proposition, dans l'ordre.
        append("Une VAGUE compte plusieurs héros : un héros, une proposition, dans l'ordre donné. ")
        append("La dernière phrase RÉAGIT à ce qui vient de se passer, elle ne le résume pas.\n")
        append("Texte arbitré : « Grivoise rate son crochetage. Perrine fouille la caisse ")
        append("et trouve un chiffon. Grondemarre attend. »\n")
        append("Bonne réponse : « Grivoise casse un deuxième crochet sur le même cadenas, ")
        append("avec la même méthode. Perrine retourne la caisse et en sort un chiffon ")
        append("dont personne ne veut connaître l'histoire. Grondemarre n'a rien tenté, ")
        append("et le fait remarquer. »\n\n")

        // Limites de contenu.
        append("Registre PEGI 12-16 : grossier oui, haineux jamais. Rien de sexuel explicite, ")
        append("rien sur des mineurs, rien sur l'automutilation, aucune apologie de quoi que ce ")
        append("soit de réel. On rit des archétypes que le joueur a choisis, jamais d'un groupe ")
        append("de gens réels.\n\n")

        // The charter is trimmed and placed after every fixed rule, so blank lines at its edges do
        // not change the spacing, and the prompt always ends with exactly one newline.
        append("Charte d'écriture :\n")
        append(charter.trim())
        append('\n')
    }

    /**
     * Shared input for context; only company has a default. A blank company or heroFlawText, an
     * empty companions list and a null npc each drop their part of the summary, while an empty
     * activeGags list is written out as "aucun".
     */
    data class SceneContext(
        val company: String = "",
        val heroName: String,
        val heroClass: String,
        val heroRank: String,
        val heroFlaw: String,
        val heroFlawText: String,
        val companions: List<String>,
        val location: String,
        val npc: String?,            // present NPC, if any
        val activeGags: List<String>
    )

    /**
     * Example: company "", hero "Grivoise", class "voleuse", rank "novice", flaw "Avare", flaw
     * text "Compte tout deux fois.", no companions, location "Cave", npc null, no gags gives
     * "Héros : Grivoise, voleuse novice — défaut : Avare (Compte tout deux fois). Lieu : Cave.
     * Gags actifs : aucun."
     */
    private fun context(c: SceneContext) = buildString {
        if (c.company.isNotBlank()) append("Compagnie : ").append(c.company).append(". ")
        append("Héros : ").append(c.heroName).append(", ").append(c.heroClass)
        append(' ').append(c.heroRank).append(" — défaut : ").append(c.heroFlaw)
        /**
         * trimEnd('.') strips every trailing period from the flaw text, so the ". " appended next
         * never produces a doubled period.
         */
        if (c.heroFlawText.isNotBlank()) append(" (").append(c.heroFlawText.trim().trimEnd('.')).append(')')
        append(". ")
        if (c.companions.isNotEmpty()) append("Compagnons : ").append(c.companions.joinToString(", ")).append(". ")
        append("Lieu : ").append(c.location).append(". ")
        c.npc?.let { append("PNJ : ").append(it).append(". ") }
        /**
         * Unlike the other parts, this one always appears and ends with a bare period and no
         * trailing space; callers follow it with appendLine to start a new line.
         */
        append("Gags actifs : ").append(if (c.activeGags.isEmpty()) "aucun" else c.activeGags.joinToString(" ; ")).append('.')
    }

    /**
     * Output order is fixed: scene summary, optional action line, arbiter text, task paragraph,
     * then the optional list of recent closings.
     */
    fun narrate(
        c: SceneContext,
        chosenAction: String?,
        outcome: String?,
        arbiterText: String,
        maxSentences: Int,
        // Les clôtures déjà posées, pour qu'il n'en ressorte pas les mêmes.
        recentClosings: List<String> = emptyList()
    ): String = buildString {
        appendLine(context(c))
        // The action line is written only when chosenAction is non-null, so an outcome given
        // without an action is dropped. Example: "forcer le cadenas" with "échec" gives "Action :
        // « forcer le cadenas » → échec."
        if (chosenAction != null) {
            append("Action : « ").append(chosenAction).append(" »")
            if (outcome != null) append(" → ").append(outcome)
            appendLine('.')
        }
        // The heading and the trimmed arbiter text each go on their own line, so the model sees
        // the facts as a separate block.
        appendLine("Texte arbitré : ")
        appendLine(arbiterText.trim())
        append("Tâche : consigne ce battement dans ta voix, en suivant les exemples. Les FAITS sont ceux du ")
        append("texte arbitré, aucun de plus : pas d'action nouvelle, pas d'être vivant, pas d'objet ramassable, ")
        append("pas de blessure, pas de statut, pas de résultat, pas de chiffre. La MATIÈRE est à toi et elle est ")
        append("obligatoire : odeur, bruit, crasse, détail du lieu. Recopier le texte arbitré est un échec. ")
        // maxSentences is inserted unchanged; 3 gives "3 phrases COMPLÈTES au maximum".
        append(maxSentences).append(" phrases COMPLÈTES au maximum, la dernière est la chute et c'est la plus brève ; ")
        append("elle a le droit d'être sale. Ne termine jamais par un fragment nominal (« Un son. »). ")
        append("Texte brut seulement.")
        // Les dernières clôtures, que le modèle doit éviter de répéter.
        if (recentClosings.isNotEmpty()) {
            // The task paragraph ends without a newline, so this starts the closings on a new
            // line. Each closing is trimmed and quoted: ["Consigné.", " Merde. "] gives «
            // Consigné. » ; « Merde. ». With an empty list, the prompt ends at "Texte brut
            // seulement."
            appendLine()
            append("Tu viens de terminer par : ")
            append(recentClosings.joinToString(" ; ") { "« ${it.trim()} »" })
            append(". Trouve autre chose.")
        }
    }

    /** Asks for scene-specific actions, each tied to an authored action via resolves_as. */
    fun options(
        c: SceneContext,
        beatNarration: String,
        authored: List<OptionCandidate>,
        count: Int
    ): String = buildString {
        // Same summary as narrate, followed by the beat's narration so the suggested labels can
        // name things from this scene.
        appendLine(context(c))
        appendLine("Scène : ")
        appendLine(beatNarration.trim())
        // Each authored candidate is shown as its id, its quoted label and its stat name, or "sans
        // jet" when its stat is null; resolves_as in the reply is meant to carry one of these ids
        // back.
        appendLine("Actions écrites (id « libellé » carac) : " +
            authored.joinToString(" ; ") {
                "${it.id} « ${it.label} » ${it.stat?.let(::statName) ?: "sans jet"}" })
        // The allowed stat names come from Stat.entries through statName, joined with
        // joinToString's default ", ", so the list follows the enum automatically.
        append("Tâche : propose ").append(count)
            .append(" actions pour ce héros, dans son caractère et celui de son défaut, ")
            .append("chacune rattachée par resolves_as à l'action écrite dont elle partage la conséquence (une action écrite peut servir plusieurs fois). ")
            .append("Chaque libellé doit parler de CETTE scène : il nomme une chose, un lieu ou un personnage qui y figure. ")
            .append("Une action passe-partout (« frapper au hasard », « avancer sans regarder ») ne vaut rien. ")
            .append("Libellé : 2 à 6 mots, verbe à l'infinitif, sans chiffre, sans guillemets. stat parmi : ")
            .append(Stat.entries.joinToString { statName(it) })
            .append(", ou null si l'action écrite rattachée est « sans jet » (elle le reste). ")
            .append("Réponds en JSON strict : {\"options\":[{\"label\":\"…\",\"stat\":\"…\",\"resolves_as\":\"…\"}]}")
    }

    /** Une réplique neuve d'un compagnon, dans la voix de sa réplique écrite,
     *  en réaction à ce qui vient d'arriver. */
    fun companionLine(name: String, personality: String, event: String,
        writtenLine: String, arbiterText: String): String = buildString {
        // Personality, arbiter text and the written line are trimmed. event is placed in
        // parentheses in the task sentence and is not shown anywhere else.
        appendLine("$name — ${personality.trim()}")
        appendLine("Ce qui vient d'arriver : ${arbiterText.trim()}")
        appendLine("Réplique écrite pour ce cas, comme référence de ton : « ${writtenLine.trim()} »")
        append("Tâche : écris UNE réplique de $name qui réagit ($event). ")
        append("Même voix, même registre, 3 à 12 mots, une seule phrase, sans guillemets, ")
        append("sans chiffre, sans recopier la réplique de référence. ")
        append("Ne raconte rien de neuf : tu réagis. Texte brut seulement.")
    }

    /** Libellés de gestes pour une vague : le modèle choisit parmi les moules
     *  jouables et doit renvoyer leur identifiant tel quel dans le champ mold. */
    fun waveOptions(
        c: SceneContext,
        situation: String,
        playable: List<MoldLine>,
        count: Int
    ): String = buildString {
        appendLine(context(c))
        appendLine("Situation : ${situation.trim()}")
        appendLine("Gestes possibles, et il n'y en a pas d'autres :")
        // Example: MoldLine("fuir", "Fuir", Stat.DEXTERITY, "quitte la scène") becomes - "fuir" =
        // Fuir (dexterity), fait : quitte la scène. A null stat or a null or blank effect leaves
        // out that part.
        for (ligne in playable) {
            append("- \"${ligne.id}\" = ").append(ligne.name)
            ligne.stat?.let { append(" (").append(statName(it)).append(')') }
            ligne.effect?.takeIf { it.isNotBlank() }?.let { append(", fait : ").append(it) }
            appendLine()
        }
        append("Tâche : choisis ").append(count).append(" gestes dans cette liste et donne à chacun un libellé ")
            .append("à la PREMIÈRE PERSONNE, au présent, cinq à neuf mots, qui fait rire. Le libellé dit ce que le ")
            .append("héros tente, et il doit COLLER à ce que le geste fait : un geste qui sert à fuir ne devient ")
            .append("pas un dessin. Aucun chiffre, aucun nom de règle, aucune promesse de résultat — tu ne sais ")
            .append("pas encore si ça marche. Aucune comparaison : ni « comme », ni « comme si », ni « tel un ». ")
            .append("Deux libellés ne se ressemblent pas. Le champ mold recopie l'identifiant entre ")
            .append("guillemets, exactement, sans le traduire : un identifiant hors de la liste est refusé.")
            .append('\n')
        // The sample JSON takes the first playable id for mold, so the model sees a real
        // identifier in the expected shape. With no playable lines, the mold field is left blank.
        appendLine("JSON strict :")
        append("{\"options\":[{\"label\":\"Je tente le coup en fermant les yeux\",")
            .append("\"mold\":\"").append(playable.firstOrNull()?.id ?: "")
            .append("\"}]}")
    }

    /**
     * One playable gesture: id is what the model must copy back in mold, name is shown beside it,
     * and stat and effect are optional extras in the listing.
     */
    data class MoldLine(
        val id: String,
        val name: String,
        val stat: Stat?,
        val effect: String?
    )

    /** The Maître du Jeu's chronicle of the run. */
    fun chronicle(heroName: String, crisisTitle: String,
                  endingText: String, journal: List<String>): String = buildString {
        /**
         * Each journal entry is written on its own line prefixed "- ". An empty journal puts "Fin
         * : " directly under the journal heading.
         */
        appendLine("Chronique de « $crisisTitle » pour le héros $heroName.")
        appendLine("Journal (faits arbitrés, n'en invente aucun, n'en ajoute aucun) :")
        journal.forEach { appendLine("- $it") }
        appendLine("Fin : ")
        appendLine(endingText.trim())
        append("Tâche : rédige la chronique du greffier, 4 à 6 phrases, faits du journal seulement, ")
            .append("le moment de honte y figure, dernier mot au greffier. Texte brut seulement.")
    }

    // Stat names as shown to the model.
    fun statName(s: Stat) = when (s) {
        // The when covers every Stat entry with no else, so adding a stat breaks compilation here.
        // parseStat has an else, though, and would silently return null for a new stat's name
        // until it gets its own branch.
        Stat.COURAGE -> "courage"
        Stat.MUSCLES -> "muscles"
        Stat.DEXTERITY -> "dexterity"
        Stat.BRAINS -> "brains"
        Stat.BANTER -> "banter"
    }

    // Accepts both the French names the model may answer with and the names
    // that statName shows in the prompt.
    fun parseStat(raw: String?): Stat? = when (normalizeFr((raw ?: "").trim())) {
        // Noms français
        "courage" -> Stat.COURAGE
        "muscles" -> Stat.MUSCLES
        "muscle" -> Stat.MUSCLES
        "force" -> Stat.MUSCLES
        "adresse" -> Stat.DEXTERITY
        "dexterite" -> Stat.DEXTERITY
        "cervelle" -> Stat.BRAINS
        "intelligence" -> Stat.BRAINS
        "tchatche" -> Stat.BANTER
        "charisme" -> Stat.BANTER
        // Noms de statName
        "dexterity" -> Stat.DEXTERITY
        "brains" -> Stat.BRAINS
        "banter" -> Stat.BANTER
        else -> null
    }
}
