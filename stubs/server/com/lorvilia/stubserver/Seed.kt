/* Stand-in game server (see GameServer): the seed data file's shape. */
package com.lorvilia.stubserver

import com.google.gson.Gson
import com.lorvilia.game.data.model.BoosterDef
import com.lorvilia.game.data.model.Grade
import com.lorvilia.game.data.model.LatestAppVersion
import com.lorvilia.game.data.model.Product
import com.lorvilia.game.data.model.RewardBundle
import com.lorvilia.game.data.model.Subject

class SeedQuestion(val id: String, val text: String, val options: Map<String, String>, val correct: String,
                   val explanation: String?, val difficulty: Int)
class SeedStep(val id: String, val title: String, val order: Int, val xpReward: Int, val coinReward: Int,
               val content: String?, val questions: List<SeedQuestion>)
class SeedChapter(val id: String, val title: String, val order: Int, val steps: List<SeedStep>)
class SeedCourse(val id: String, val subjectId: String, val gradeId: String, val title: String, val iconKey: String?,
                 val color: String?, val order: Int, val chapters: List<SeedChapter>)
class SeedMission(val id: String, val code: String, val title: String, val type: String, val target: Int,
                  val reward: RewardBundle, val isDaily: Boolean)
class SeedAchievement(val id: String, val code: String, val kind: String, val title: String, val description: String?,
                      val iconKey: String?, val order: Int, val type: String, val threshold: Int)
class SeedEconomy(val startCoins: Int, val startGems: Int, val correctXp: Int, val correctCoins: Int, val xpPerLevel: Int,
                  val freeNameChanges: Int, val nameChangeCost: Int, val reactionCost: Int, val avatarSlotCost: Int,
                  val avatarSlots: Int, val customAvatarCost: Int, val adReward: RewardBundle, val adsPerDay: Int,
                  val referralCoins: Int, val dailyLimitMinutes: Int, val duelsPerDay: Int, val extraDuelGems: Int,
                  val duelWinCoins: Int, val duelWinXp: Int, val classCreateCost: Int, val battleWinCoins: Int,
                  val battleWinXp: Int)
class SeedMilestone(val day: Int, val count: Int, val gems: Int)
class SeedNotification(val type: String, val title: String, val body: String, val data: Map<String, Any>?)
class SeedPlayer(val id: String, val phone: String?, val displayName: String, val avatarKey: String?, val gradeId: String,
                 val city: String?, val school: String?, val classId: String?, val xp: Int, val weeklyXp: Int,
                 val isBot: Boolean, val awards: List<com.lorvilia.game.data.model.SeasonAwardView>?)
class SeedClass(val id: String, val name: String, val code: String, val school: String?, val city: String?,
                val gradeId: String, val adminId: String, val avatarKey: String?)
class SeedCampaign(val id: String, val code: String, val title: String, val description: String, val tagline: String,
                   val prizeText: List<String>, val scope: String, val metric: String, val cupCode: String?,
                   val cupTitle: String?, val cupIcon: String?, val startDaysAgo: Int, val lengthDays: Int,
                   val rewards: List<String>)
class SeedTournament(val id: String, val title: String, val gradeId: String, val courseId: String?, val entryFeeCoins: Int,
                     val prizePool: Map<String, RewardBundle>, val maxPlayers: Int, val startInDays: Int)

class Seed(
    val grades: List<Grade>,
    val subjects: List<Subject>,
    val courses: List<SeedCourse>,
    val products: List<Product>,
    val boosters: List<BoosterDef>,
    val missions: List<SeedMission>,
    val achievements: List<SeedAchievement>,
    val avatarCosts: Map<String, Int>,
    val economy: SeedEconomy,
    val streakGems: List<SeedMilestone>,
    val referralMilestones: List<SeedMilestone>,
    val schools: Map<String, List<String>>,
    val appVersion: LatestAppVersion,
    val adProvider: String,
    val supportWelcome: String,
    val welcomeNotification: SeedNotification,
    val players: List<SeedPlayer>,
    val classes: List<SeedClass>,
    val campaigns: List<SeedCampaign>,
    val tournaments: List<SeedTournament>,
) {
    val steps: List<SeedStep> get() = courses.flatMap { c -> c.chapters.sortedBy { it.order }.flatMap { it.steps.sortedBy { s -> s.order } } }
    fun course(id: String?) = courses.firstOrNull { it.id == id }
    fun courseOfStep(stepId: String?) = courses.firstOrNull { c -> c.chapters.any { ch -> ch.steps.any { it.id == stepId } } }
    fun chapterOfStep(stepId: String?) = courses.flatMap { it.chapters }.firstOrNull { ch -> ch.steps.any { it.id == stepId } }
    fun step(id: String?) = steps.firstOrNull { it.id == id }
    fun question(id: String?) = steps.flatMap { it.questions }.firstOrNull { it.id == id }
    fun stepOfQuestion(id: String?) = steps.firstOrNull { s -> s.questions.any { it.id == id } }
    fun stepsOf(course: SeedCourse) = course.chapters.sortedBy { it.order }.flatMap { it.steps.sortedBy { s -> s.order } }

    companion object {
        fun load(): Seed {
            val text = Seed::class.java.getResourceAsStream("/lorvilia-seed.json")!!.reader(Charsets.UTF_8).readText()
            return Gson().fromJson(text, Seed::class.java)
        }
    }
}
